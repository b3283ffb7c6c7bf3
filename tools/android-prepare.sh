#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources) after the AARs are copied to target/aar:
#  - unpacks each AAR and puts its classes (classes.jar, libs/*.jar) into target/classes,
#  - runs Debian's aapt over src/main/res and every AAR's res: R.java for the app and for each library
#    package (one set of ids) and the resource APK target/dogtrace.ap_,
#  - writes com/android/tools/test_config.properties, through which Robolectric finds that APK.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
x=$t/aar-x
mkdir -p "$x" "$t/classes" "$t/generated-sources/r"

command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }

res_dirs=()
packages=()
for aar in "$t"/aar/*.aar; do
    d=$x/$(basename "$aar" .aar)
    if [ ! -f "$d/.done" ] || [ ! -f "$t/classes/.aar-classes" ]; then
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
        done
        rm -f "$t/classes/META-INF/MANIFEST.MF"
        touch "$d/.done"
    fi
    [ -d "$d/res" ] && res_dirs+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
touch "$t/classes/.aar-classes"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
# The app's assets plus those of jars that carry assets/ (VTM's themes), merged as an APK build does.
assets_dir=$t/merged-assets
rm -rf "$assets_dir" && mkdir -p "$assets_dir"
[ -d src/main/assets ] && cp -r src/main/assets/. "$assets_dir"/
for jar in "$t"/asset-jars/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" 'assets/*' -d "$t/asset-jars/x" && cp -r "$t/asset-jars/x/assets/." "$assets_dir"/
done
assets=(-A "$assets_dir")
aapt package -f -m --auto-add-overlay \
    -J "$t/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$t/dogtrace.ap_"

mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$assets_dir
android_resource_apk=$t/dogtrace.ap_
android_custom_package=cz.rentalio.dogtrace.gps
EOF
