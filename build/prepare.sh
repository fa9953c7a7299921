#!/usr/bin/env bash
# Runs before `mvn test`: fetches the AndroidX AARs (pom.xml lists them) and unpacks them, since
# Maven puts no AAR on a class path; then makes R for the SDK and for each AndroidX package that has
# resources, and the resource apk that Robolectric loads, with Debian's aapt against the framework
# resources (packages aapt and android-framework-res).
set -euo pipefail
cd "$(dirname "$0")/.."
aars=target/aar
mvn -q dependency:copy
for aar in "$aars"/*.aar; do
  dir="$aars/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
done
out=target/generated-sources/r
apk=target/resources.ap_
rm -rf "$out" && mkdir -p "$out" target/assets target/generated-test-resources/com/android/tools
args=()
packages=()
for dir in "$aars"/*/; do
  if [ -d "$dir/res" ]; then
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$out" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -F "$apk" --extra-packages "$extra"
cat > target/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/target/assets
android_custom_package=com.cloud.baobabsland
PROPS
