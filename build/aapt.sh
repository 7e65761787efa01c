#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars: their classes go onto target/classes (Maven puts
# no AAR on a class path), their res/ to Debian's aapt, which links them with src/main/res into the
# R classes and the resource APK that Robolectric loads through test_config.properties.
set -e
T=target; A=$T/aars; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"; PKGS=""
for aar in $A/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d $T/classes
  done
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(tr ' ' '\n' < "$d/AndroidManifest.xml" | sed -n 's/^package="\([^"]*\)".*/\1/p')"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets -I $FW \
  -J $T/generated-sources/r -F $T/resources.apk --extra-packages "${PKGS#:}"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=uk.co.cytarix.android
PROPS
