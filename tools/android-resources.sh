#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml); `mvn test` runs it.
#
#  1. explodes every AAR that Maven resolved (the lists come from
#     dependency:build-classpath, so nothing is hard-coded here);
#  2. unzips each AAR's classes.jar (and libs/*.jar) into target/classes
#     (test-only AARs such as androidx.test:monitor into target/test-classes),
#     because Maven never puts an AAR on a class path;
#  3. runs Debian's aapt (v1) over src/main/res + every AAR's res/, writing
#     R.java for the app package and for every library package, and the
#     resources APK target/app-resources.ap_;
#  4. writes com/android/tools/test_config.properties into target/test-classes
#     so Robolectric (binary resources mode) finds that APK and the manifest;
#  5. copies src/main/java to target/build-src, the source root, less the
#     files (or folders, ending in /) that pom.xml lists as kept out of the build.
#
# Usage: android-resources.sh BASEDIR BUILD_DIR LOCAL_REPO FRAMEWORK_RES_APK EXTRA_PACKAGES NOT_IN_BUILD
set -euo pipefail

basedir=$1
target=$2
repo=${3%/}
framework=$4
app_packages=$5
not_in_build=$6
aapt=${AAPT:-aapt}

main_list=$target/aar/main.classpath   # compile+runtime scope AARs
test_list=$target/aar/test.classpath   # every scope (superset of main)
exploded=$target/aar/exploded
gen=$target/generated-sources/aapt
classes=$target/classes
test_classes=$target/test-classes
apk=$target/app-resources.ap_
manifest=$basedir/src/main/AndroidManifest.xml

command -v "$aapt" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

# A colon-separated list of files, possibly empty, one per line.
split() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }

# androidx/core/core/1.5.0/core-1.5.0.aar -> androidx.core_core-1.5.0 (unique per group).
dir_name() {
    local rel=${1#"$repo"/}
    if [ "$rel" = "$1" ]; then basename "$1" .aar; return; fi
    local group; group=$(dirname "$(dirname "$(dirname "$rel")")")
    echo "${group//\//.}_$(basename "$1" .aar)"
}

# Start from empty class dirs: kapt sees target/classes (see pom.xml), and Dagger skips generating
# a Foo_Factory / Foo_MembersInjector it finds there from a previous build, which javac then lacks.
rm -rf "$classes" "$test_classes"
mkdir -p "$exploded" "$classes" "$test_classes"
mapfile -t main_aars < <(split "$main_list")
mapfile -t all_aars < <(split "$test_list")

declare -A is_main=()
for aar in "${main_aars[@]}"; do is_main[$aar]=1; done

res_args=(-S "$basedir/src/main/res")
packages=()
for aar in "${all_aars[@]}"; do
    dir=$exploded/$(dir_name "$aar")
    if [ ! -f "$dir/.exploded" ] || [ "$aar" -nt "$dir/.exploded" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 does not know the aapt2 shorthand <id name="x"/> (lifecycle, savedstate use it),
        # nor a format on an android: attribute (constraintlayout 2)
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec \
                sed -i -E -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
        fi
        touch "$dir/.exploded"
    fi
    if [ -n "${is_main[$aar]:-}" ]; then dest=$classes; else dest=$test_classes; fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
    [ -n "${is_main[$aar]:-}" ] || continue   # resources: main AARs only
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then   # the library has resources, so its code uses <package>.R
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # a library R that src/main/java holds itself (androidx.viewpager) is not written again
        if [ -n "$pkg" ] && [ ! -f "$basedir/src/main/java/${pkg//.//}/R.java" ]; then packages+=("$pkg"); fi
    fi
done

rm -f "$classes/META-INF/MANIFEST.MF" "$test_classes/META-INF/MANIFEST.MF"

rm -rf "$gen" && mkdir -p "$gen"
extra=(--extra-packages "$(IFS=:; echo "${packages[*]}"):$app_packages")
assets=()
if [ -d "$basedir/src/main/assets" ]; then assets=(-A "$basedir/src/main/assets"); fi

# No --non-constant-id: ids are final, so Java `switch (id) { case R.id.x: }` compiles; the AARs'
# precompiled code reads library R fields at run time either way.
"$aapt" package -f -m --auto-add-overlay \
    -M "$manifest" \
    -I "$framework" \
    "${res_args[@]}" "${assets[@]}" \
    -J "$gen" "${extra[@]}" \
    -F "$apk"

mkdir -p "$test_classes/com/android/tools"
cat > "$test_classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
EOF

src=$target/build-src
rm -rf "$src" && cp -r "$basedir/src/main/java" "$src"
for path in $not_in_build; do rm -rf "${src:?}/$path"; done

echo "aapt: $((${#res_args[@]} / 2)) res dirs, R for ${#packages[@]} library packages + app -> $apk"
