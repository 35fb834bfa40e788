#!/bin/sh
# Unpacks the AARs into target/classes (test-scope ones into target/test-classes) and makes R with aapt.
set -eu
T=target RES="" PKGS=""
for aar in $T/aar/*/*.aar; do
  if [ ! -f "$aar" ]; then continue; fi
  dir=${aar%.aar} out=$T/classes
  if [ "$(basename "$(dirname "$aar")")" = test ]; then out=$T/test-classes; fi
  rm -rf "$dir"; mkdir -p "$dir" "$out"
  unzip -qq -o "$aar" -d "$dir"
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$out"; fi
  done
  if [ "$out" = $T/classes ]; then
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then RES="$RES -S $dir/res"; fi
    if [ -s "$dir/R.txt" ]; then
      PKGS="$PKGS${PKGS:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
  fi
done
A=""; if [ -d src/main/assets ]; then A="-A src/main/assets"; fi
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $A \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ ${PKGS:+--extra-packages $PKGS}
# Robolectric reads the app's manifest, resources and assets from this APK.
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
