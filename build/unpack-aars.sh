#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes go on the class paths, their
# resources go with the app's through Debian's aapt, which writes R for every package and the
# resource apk that Robolectric loads.
set -e
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES_ARGS=()
PACKAGES=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        dest=$T/classes
        case "$name" in androidx.test*) dest=$T/test-classes ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PACKAGES+=("$pkg")
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    -S src/main/res "${RES_ARGS[@]}" -A src/main/assets --extra-packages "$EXTRA" \
    -J $T/generated-sources/r -F $T/resources.ap_
