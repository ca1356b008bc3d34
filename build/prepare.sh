#!/usr/bin/env bash
# Build step that Maven runs at generate-sources (see pom.xml):
#  - puts the classes of every AAR dependency into target/classes (Maven puts no AAR on a class path),
#  - runs Debian's aapt once: R.java for the app and for every AAR that ships resources, and the
#    compiled resources (target/resources.ap_) that Robolectric reads,
#  - builds the native stand-in stubs/native/bridge.c into target/native/libbridge.so.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
java_home=$2
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen" "$target/native"
res_args=()
pkgs=()
for aar in "$aars"/*.aar; do
  d=${aar%.aar}/
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && unzip -qo "$aar")
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar" -x 'META-INF/*' || [ $? -eq 11 ])
  done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    res_args+=(-S "$d"res)
    pkgs+=("$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res_args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
os=$(uname -s | tr 'A-Z' 'a-z')
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/$os" \
  "$root/stubs/native/bridge.c" -o "$target/native/libbridge.so"
