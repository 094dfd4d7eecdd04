#!/usr/bin/env bash
# Android part of the Maven build (there is no Android SDK or Gradle here):
# fetches Cordova's framework sources from npm, unpacks the AARs that Maven copied to
# target/aar, and has Debian's aapt generate R and the resource table that Robolectric reads.
set -euo pipefail
cordova_version=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

if [ ! -d "$target/cordova/package/framework/src" ]; then
  rm -rf "$target/cordova" && mkdir -p "$target/cordova"
  (cd "$target/cordova" && npm pack --silent "cordova-android@$cordova_version" >/dev/null \
    && tar xzf "cordova-android-$cordova_version.tgz")
fi
mkdir -p "$base/src/main/assets/www"
cp "$target/cordova/package/bin/templates/project/assets/www/cordova.js" "$base/src/main/assets/www/cordova.js"

res_args=()
packages=(com.alnevex.fingerprintlib com.amap.api.navi)
for aar in "$target"/aar/*.aar; do
  dir=$target/aar-unpacked/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  out=$target/classes
  case $(basename "$aar") in monitor-*|espresso-*) out=$target/test-classes ;; esac
  [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$out"
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [[ $package != androidx.* && -d $dir/res ]]; then
    res_args+=(-S "$dir/res")
    packages+=("$package")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  -S "$base/stubs/res" "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -A "$base/src/main/assets" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=cn.com.alnevex.nev
EOF
