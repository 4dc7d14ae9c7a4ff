#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes onto the class paths) and makes R and the resource package with aapt.
# Called by the pom in generate-sources; $1 is the framework resource package aapt links against.
set -euo pipefail
framework=$1
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/aar-unpacked" "$t/generated-sources/r"
res=(-S src/main/res)
packages=()
for scope in compile test; do
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    if [ "$scope" = compile ] && [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${res[@]}" "${assets[@]}" --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
# the project keeps its own com.galvebex.healthaide.Manifest (the custom permission's name): build that class once
rm -f "$t/generated-sources/r/com/galvebex/healthaide/Manifest.java"
