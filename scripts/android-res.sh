#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <target>/aar: their classes (and libs/*.jar)
# go into <target>/classes, their res/ folders and packages go to aapt. aapt then makes the R classes
# (<target>/generated-sources/r) and the resources apk that Robolectric reads (<target>/resources.ap_).
# The test-only AARs in <target>/aar-test (androidx.test, which Robolectric needs) go into <target>/test-classes.
set -euo pipefail
target=${1:-target}
exploded=$target/aar-exploded
gen=$target/generated-sources/r
mkdir -p "$exploded" "$target/classes" "$gen"

res_args=(-S src/main/res)
[ -d stubs/res ] && res_args+=(-S stubs/res)
packages=com.pelronor.mdmodule:hc.mhis.paic.com.essclibrary
for aar in "$target"/aar/*.aar; do
    dir=$exploded/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        python3 -m zipfile -e "$aar" "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && python3 -m zipfile -e "$jar" "$target/classes"
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages=$packages:$pkg
done
rm -rf "$target/classes/META-INF"
# Robolectric's AARs: classes only, for the tests
mkdir -p "$target/test-classes"
for aar in "$target"/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    dir=$exploded/$(basename "$aar" .aar)
    [ -d "$dir" ] || python3 -m zipfile -e "$aar" "$dir"
    python3 -m zipfile -e "$dir/classes.jar" "$target/test-classes"
done
rm -rf "$target/test-classes/META-INF"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
# the tests' own widget files (a bundled database) ride in the same apk
[ -d src/test/assets ] && assets+=(-A src/test/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$packages"
# com.pelronor.dyzhrs.Manifest is a source file of the project itself.
rm -f "$gen/com/pelronor/dyzhrs/Manifest.java"
