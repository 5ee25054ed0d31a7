#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): puts the AARs' classes on the class paths, packages the
# resources with aapt for Robolectric, and builds the native game's stand-in (stubs/game) with gcc.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/generated-sources/aapt
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/aapt $T/aapt $T/native

res_args=()
packages=()
for aar in $T/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aars/$name
    unzip -qo "$aar" -d "$dir"
    out=$T/test-classes
    [ -f "$T/aar-main/$name.aar" ] && out=$T/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$out" = $T/classes ] && [ -d "$dir/res" ]; then
        sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr[^>]*name="android:/ s# format="[^"]*"##' "$dir"/res/values*/*.xml 2>/dev/null || true
        res_args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK -S src/main/res "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $T/generated-sources/aapt -F $T/aapt/resources.ap_
# The app's R is the committed src/main/java/com/quanevo/dominiclub/R.java (res/values/public.xml keeps its ids).
rm -f $T/generated-sources/aapt/com/quanevo/dominiclub/R.java

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o $T/native/libgame.so stubs/game/game.c
