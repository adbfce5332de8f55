#!/bin/bash
# Build step run by Maven (exec-maven-plugin). "main": unpacks the compile-scope AARs that
# copy-dependencies left in target/aars into target/classes and makes R and the resource apk with
# Debian's aapt. "test": unpacks the test-scope AARs (target/test-aars) into target/test-classes.
set -e
cd "$(dirname "$0")/.."
mode=$1
if [ "$mode" = test ]; then src=target/test-aars; out=target/test-classes; else src=target/aars; out=target/classes; fi
mkdir -p "$out"
res=(); pkgs=()
for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] || continue
        unzip -q -o "$jar" -d "$out" || [ $? -eq 11 ]
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
[ "$mode" = test ] && exit 0
mkdir -p target/generated-sources/r
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    ${extra:+--extra-packages "$extra"} -F target/resources.ap_
