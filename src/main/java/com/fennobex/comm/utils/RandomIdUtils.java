package com.fennobex.comm.utils;

/**
 * 随机ID，同 com.fennobex.network.RandomIdUtils（getUUID：32位无连字符的 UUID）
 */
public class RandomIdUtils extends com.fennobex.network.RandomIdUtils {
}
