#!/bin/bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied the AARs
# to target/aar/main (compile scope) and target/aar/test (test-only).
# 1. unpack each AAR's classes.jar: main -> target/classes, test -> target/aar-test-classes
# 2. aapt: app res + every main AAR's res -> target/resources.ap_ and R.java for the app
#    package and every library package (target/generated-sources/r)
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/aar-test-classes $T/generated-sources/r
res=() pkgs=()
for aar in $T/aar/*/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  if [[ $aar == */test/* ]]; then unzip -q -o "$d/classes.jar" -d $T/aar-test-classes; continue; fi
  unzip -q -o "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
