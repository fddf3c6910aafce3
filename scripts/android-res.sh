#!/bin/bash
# Unpacks the support-library AARs into target/classes and makes R (app and AARs) and resources.ap_ with aapt.
set -e
cd "$(dirname "$0")/.."
ROOT=$(pwd)
T=$ROOT/target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=""; PKGS=""
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && jar xf "$aar"); fi
  if [ -f "$d/classes.jar" ]; then (cd $T/classes && jar xf "$d/classes.jar"); fi
  for j in "$d"/libs/*.jar; do [ -e "$j" ] && (cd $T/classes && jar xf "$j"); done
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
rm -rf $T/classes/META-INF
mkdir -p $ROOT/src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "${PKGS#:}" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
P
mkdir -p $T/generated-sources/r/com/fennobex
cat > $T/generated-sources/r/com/fennobex/BuildConfig.java <<J
package com.fennobex;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.fennobex";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
J
