/*
 * A plain serializable holder whose getters and setters Lombok generates from the Getter and
 * Setter annotations.
 */
package com.fennobex.model.comm.update;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 版本检查（URL_UPDATE）：version 为版本号（整数），changelog 为更新说明，installUrl 为安装包地址
 */
@Getter
@Setter
public class FirUpdateResponse implements Serializable {
    private String version;
    private String changelog;
    private String installUrl;
}
