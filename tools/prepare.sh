#!/usr/bin/env bash
# Android steps that Maven has no plugin for here: puts the support AARs' classes on the class
# path, makes R and the resource package with Debian's aapt, and builds the stand-in native
# libraries of stubs/native with gcc. Called by pom.xml at generate-sources with the build folder.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# 1. classes of the AARs: compile/runtime ones into target/classes, test ones into target/test-classes
mkdir -p "$target/classes" "$target/test-classes"
unpack() { # <folder of .aar files> <into>
  find "$1" -name '*.aar' 2>/dev/null | while read -r aar; do
    rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
  done
  find "$1" \( -name classes.jar -o -path '*/libs/*.jar' \) 2>/dev/null | while read -r jar; do
    unzip -qqo "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? = 11 ]  # 11: nothing but META-INF
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

# 2. resources: the app's res plus each AAR's res; R for the app and every package that imports one
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
res_args=(-S "$base/src/main/res")
packages=com.cysatro.cloudsee:com.common.util
for manifest in $(find "$target/aars" -name AndroidManifest.xml | sort); do
  dir=$(dirname "$manifest")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
  fi
done
# assets: the app's, plus one zip for each folder of src/main/cards (the SDK's PluginVM card bundles)
assets=$target/assets
rm -rf "$assets" && cp -r "$base/src/main/assets" "$assets"
for card in "$base"/src/main/cards/*/; do
  [ -d "$card" ] || continue
  jar --create --no-manifest --file "$assets/$(basename "$card").zip" -C "$card" .
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -A "$assets" -I "$framework" -J "$gen" -F "$target/app.ap_" \
  --extra-packages "$packages"

# 3. stand-in native libraries: one lib<name>.so for each stubs/native/<name>.c
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
for c in "$base"/stubs/native/*.c; do
  [ -e "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/lib$name.so" "$c"
done
