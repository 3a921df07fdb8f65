#!/bin/bash
# Usage: link-resources.sh [build directory, default target]
# Unpacks the AAR dependencies (classes onto the class path, res/ for aapt) and links the app's
# resources with Debian's aapt: R.java for the app and each library, and <build>/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res_args=() packages=()
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out=$T/classes
    if [[ $aar == $T/aar-test/* ]]; then
        [ -e "$T/aar/$name.aar" ] && continue
        out=$T/test-classes
    fi
    dir=$T/aar/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
    [ $out = $T/test-classes ] && continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.core's R is src/main/java/androidx/core/R.java, which is not generated again.
    [ "$pkg" != androidx.core ] && packages+=("$pkg")
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" "${assets[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -J $T/generated-sources/r -F $T/resources.ap_
