#!/bin/bash
# Build step run by Maven (generate-sources): puts the classes of the AAR dependencies on the class
# path, makes R and the resource APK with Debian's aapt, and tells Robolectric where they are.
set -e
base="$1"
target="$base/target"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  tmp=$(mktemp -d)
  unzip -p "$aar" classes.jar > "$tmp/classes.jar"
  (cd "$target/classes" && unzip -qo "$tmp/classes.jar")
  rm -rf "$tmp"
done
aapt package -f -m --auto-add-overlay \
  --extra-packages misavia.com.aeps_lib:com.pax.mposapi \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=in.co.garsaren
PROPS
