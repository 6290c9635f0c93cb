#!/bin/bash
# Build step run by Maven (generate-sources): puts the classes of the AAR dependencies on the class
# path, makes R (with the resources of the AARs) and the resource APK with Debian's aapt, and tells
# Robolectric where they are.
set -e
base="$1"
target="$base/target"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  tmp=$(mktemp -d)
  unzip -p "$aar" classes.jar > "$tmp/classes.jar"
  (cd "$target/classes" && unzip -qo "$tmp/classes.jar")
  rm -rf "$tmp"
  name=$(basename "$aar" .aar)
  rm -rf "$target/aar-res/$name"
  mkdir -p "$target/aar-res/$name"
  if unzip -qo "$aar" 'res/*' -d "$target/aar-res/$name" 2>/dev/null; then res+=(-S "$target/aar-res/$name/res"); fi
done
aapt package -f -m --auto-add-overlay \
  --extra-packages misavia.com.aeps_lib:com.pax.mposapi:com.google.zxing.client.android:com.karumi.dexter \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=in.co.garsaren
PROPS
