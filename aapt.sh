#!/bin/sh
# Run by Maven with every AAR: their classes into target/classes, app and AAR resources linked by
# aapt 1 into R classes and target/res.apk, which Robolectric loads.
set -e
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { apt-get update -qq &&
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null; }
A=target/aar; rm -rf $A target/r; mkdir -p $A target/r target/classes
S=; P=
for aar in "$@"; do
  d=$A/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d target/classes; done
  [ ! -d "$d/res" ] || S="$S -S $d/res"
  P="$P:$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
# aapt 1 lacks aapt2's <id name=".."/>, rejects formats on android: attrs and forward @id/ references
find $A -path '*/res/*' -name '*.xml' | xargs sed -i -E 's/<id name=/<item type="id" name=/g; s/"@id\//"@+id\//g
  s/<attr format="[^"]*" name="android:/<attr name="android:/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I $FW --extra-packages "${P#:}" -J target/r -F target/res.apk
javac -nowarn -d target/classes $(find target/r -name R.java)
