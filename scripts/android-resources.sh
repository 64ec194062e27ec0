#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied into
# target/aars, puts their classes on the class path (target/classes, test AARs in
# target/test-classes), compiles the app's and the libraries' resources with Debian's aapt into
# R classes and target/fakegpslocation.ap_, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 aar folder, $2 class output folder
    for aar in "$target/aars/$1"/*.aar; do
        [ -e "$aar" ] || continue
        # The test folder holds the runtime AARs too; those were unpacked already.
        [ "$1" = test ] && [ -e "$target/aars/main/$(basename "$aar")" ] && continue
        dir=$target/aars/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        mkdir -p "$2"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt1 does not know aapt2's <id name="x"/> shorthand.
            find "$dir/res" -name '*.xml' -path '*/values*' \
                -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}

res_args=()
packages=()
unpack main "$target/classes"
unpack test "$target/test-classes"

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res_args[@]}" \
    -A src/main/assets --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
    -J "$gen" -F "$target/fakegpslocation.ap_"

config=$target/generated-test-resources/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/fakegpslocation.ap_
android_custom_package=com.galnorex.fakegpslocation
PROPS
