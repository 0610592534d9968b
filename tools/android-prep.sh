#!/usr/bin/env bash
# Android build step for a plain-Maven build (run by exec-maven-plugin in generate-sources).
#  1. explodes the AARs that maven-dependency-plugin copied to target/aar/{main,test} and unzips their
#     classes.jar (+ libs/*.jar) into target/classes (main) / target/test-classes (test)
#  2. src/main/AndroidManifest.xml with ${applicationId} substituted -> target/android/AndroidManifest.xml
#  3. Debian's aapt (v1, Android 10) against the API-29 framework-res.apk -> R.java for the app package and
#     target/android/resources.ap_ (resources.arsc + compiled XML + binary manifest, for Robolectric);
#     every library package that has resources gets an R whose nested classes extend the app's R classes
#  4. BuildConfig.java (DEBUG, APPLICATION_ID, BUILD_TYPE, VERSION_CODE, VERSION_NAME) in the R package
#  5. com/android/tools/test_config.properties (read by Robolectric) -> target/test-classes
# Usage: android-prep.sh BASEDIR TARGETDIR APPLICATION_ID [NAMESPACE (if the manifest has no package=)]
set -euo pipefail
base=$1 target=$2 appid=$3 ns=${4:-$3}
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for t in aapt unzip; do
  command -v $t >/dev/null || { echo "$t not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

out=$target/android gen=$target/generated-sources/aapt
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

# --- 1. AARs -------------------------------------------------------------------------------------------
res=() pkgs=()
for kind in main test; do
  dest=$target/classes; [ $kind = test ] && dest=$target/test-classes
  for f in "$target/aar/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d=$out/aar/$kind/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
    [ $kind = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then   # the library's code uses its own R class
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
    fi
  done
done
rm -f "$target/classes/META-INF/MANIFEST.MF" "$target/test-classes/META-INF/MANIFEST.MF"

# --- 2. manifest ---------------------------------------------------------------------------------------
sed "s/\${applicationId}/$appid/g" "$base/src/main/AndroidManifest.xml" > "$out/AndroidManifest.xml"
grep -q 'package="' "$out/AndroidManifest.xml" || sed -i "0,/<manifest /s//<manifest package=\"$ns\" /" "$out/AndroidManifest.xml"
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n1)

# --- 3. resources --------------------------------------------------------------------------------------
# aapt v1 knows no "navigation" (nor "font") resource type: stage the app's res/, move navigation*/ to
# xml*/, rewrite @navigation/ to @xml/, and add R.navigation.* (same ids as R.xml.*) after aapt.
stage=$out/res navs=()
cp -r "$base/src/main/res" "$stage"
for nd in "$stage"/navigation*; do
  [ -d "$nd" ] || continue
  xd=$stage/xml${nd#"$stage"/navigation}; mkdir -p "$xd"
  for f in "$nd"/*.xml; do
    n=$(basename "$f" .xml)
    [ -e "$xd/$n.xml" ] && { echo "res/navigation/$n.xml collides with res/xml/$n.xml" >&2; exit 1; }
    mv "$f" "$xd/" && navs+=("$n")
  done
  rmdir "$nd"
done
{ grep -rl '@navigation/' "$stage" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
# nor "font": font files move to raw*/, and R.font.* gets the same ids as R.raw.* (ResourcesCompat.getFont
# loads a non-XML font resource as a font file, whatever its type)
fonts=()
for fd in "$stage"/font*; do
  [ -d "$fd" ] || continue
  rd=$stage/raw${fd#"$stage"/font}; mkdir -p "$rd"
  for f in "$fd"/*; do n=$(basename "$f"); mv "$f" "$rd/" && fonts+=("${n%.*}"); done
  rmdir "$fd"
done

# AAR resources are written for aapt2; downgrade the aapt2-only constructs found in AndroidX/Material:
#  ="@id/x" forward references in layouts/menus/xml/drawables -> ="@+id/x"
#  <id name="x"/>                       -> <item type="id" name="x"/>
#  <attr format="f" name="android:x"/>  -> <attr name="android:x"/>   (v1: "already been defined")
find "$stage" "$out/aar/main" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i 's#="@id/#="@+id/#g'
find "$stage" "$out/aar/main" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$out/AndroidManifest.xml" -S "$stage" "${res[@]}" "${assets[@]}" \
  -I "$fw" -J "$gen" -F "$out/resources.ap_"

r=$gen/${pkg//.//}/R.java
# drop aapt's javadoc (85% of the file); make the nested classes extensible (library R classes extend them)
perl -0pi -e 's{/\*.*?\*/}{}gs; s/public static final class (\w+) \{/public static class $1 {/g' "$r"
if [ ${#navs[@]} -gt 0 ]; then
  sed -i '$d' "$r"
  { echo "    public static class navigation {"
    for n in $(printf '%s\n' "${navs[@]}" | sort -u); do
      v=$(sed -n "/class xml {/,/}/s/.* int $n=\(0x[0-9a-f]*\);/\1/p" "$r")
      echo "        public static final int $n=$v;"
    done
    echo "    }"; echo "}"; } >> "$r"
fi
if [ ${#fonts[@]} -gt 0 ]; then
  sed -i '$d' "$r"
  { echo "    public static class font {"
    for n in $(printf '%s\n' "${fonts[@]}" | sort -u); do
      v=$(sed -n "/class raw {/,/}/s/.* int $n=\(0x[0-9a-f]*\);/\1/p" "$r")
      echo "        public static final int $n=$v;"
    done
    echo "    }"; echo "}"; } >> "$r"
fi
# one table of ids for everything (as in an APK build): library R nested classes inherit the app's fields,
# so library bytecode "getstatic androidx/core/R$attr.x" resolves through the superclass
inner=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' "$r")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = "$pkg" ] && continue
  mkdir -p "$gen/${p//.//}"
  { echo "package $p;"; echo "public final class R {"; echo "    private R() {}"
    for c in $inner; do echo "    public static class $c extends $pkg.R.$c {}"; done
    echo "}"; } > "$gen/${p//.//}/R.java"
done

# --- 4. BuildConfig -------------------------------------------------------------------------------------
vc=$(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n1)
vn=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n1)
cat > "$gen/${pkg//.//}/BuildConfig.java" <<JAVA
package $pkg;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$appid";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = ${vc:-1};
  public static final String VERSION_NAME = "${vn:-1.0}";
}
JAVA

# --- 5. Robolectric ------------------------------------------------------------------------------------
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$out/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
PROPS
echo "android-prep: $(( ${#res[@]} / 2 )) AAR res dirs, $(printf '%s\n' "${pkgs[@]}" | sort -u | wc -l) library R classes -> $out/resources.ap_"
