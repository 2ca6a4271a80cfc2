#!/usr/bin/env bash
# Unpacks each AAR, puts its classes into target/classes (those of test AARs into
# target/test-classes) and makes R and target/resources.ap_ from src/main/res and every AAR's res/
# with Debian's aapt.
set -euo pipefail
aars=$(realpath "$1") generated=$(realpath -m "$2")
cd "$(dirname "$0")/.."
root=$PWD
mkdir -p target/classes target/test-classes "$generated"
res=(-S src/main/res) packages=com.fenreren.tianyi:org.apache.cordova:com.sensetime.stlivenesslibrary
for file in "$aars"/*.aar "$aars"/test/*.aar; do
  [ -f "$file" ] || continue
  aar=${file%.aar} classes=$root/target/classes
  case $file in "$aars"/test/*) classes=$root/target/test-classes ;; esac
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && (cd "$classes" && unzip -qo "$aar/classes.jar")
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  if [ -s "$aar/R.txt" ]; then
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$generated" \
  --extra-packages "$packages" -F target/resources.ap_
