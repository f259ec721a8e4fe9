#!/bin/sh
# Compiles the app's and the AARs' resources with aapt v1 and puts the AARs' classes on the classpath (generate-sources).
# In:  target/aars/*.aar (maven-dependency-plugin copy-dependencies), src/main/{res,assets,AndroidManifest.xml}
# Out: target/app.ap_, target/classes/{AAR classes, library R classes}, target/r-app/R.java (the app's R)
set -e
T=target A=target/aar FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p src/main/res src/main/assets
# up to date? (nothing newer than the last .ap_)
[ -f $T/app.ap_ ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml $T/aars tools -newer $T/app.ap_ 2>/dev/null | head -1)" ] && exit 0
rm -rf $A $T/r $T/r-app $T/app.ap_ && mkdir -p $A $T/r $T/classes
for f in $T/aars/*.aar; do
  d=$A/$(basename $f .aar)
  unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $T/classes; fi; done
  rm -rf $d/res/*-v3[1-9]*   # API 31+ resources point at framework ids that the API-29 framework-res lacks
done
rm -rf $T/classes/META-INF/*.SF $T/classes/META-INF/*.RSA $T/classes/META-INF/*.DSA
# aapt2-era syntax in AAR res/ that aapt v1 rejects
find $A -path '*/res/values*/*.xml' | xargs sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
find $A -path '*/res/layout*/*.xml' | xargs -r sed -i 's#="@id/#="@+id/#g'
# R classes for every AAR that has resources (their classes.jar reference <pkg>.R fields)
PKGS=$(for d in $A/*; do [ -s $d/R.txt ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml; done | sort -u | paste -sd: -)
S=$(for d in $A/*/res; do [ -d $d ] && printf -- '-S %s ' $d; done)
# stub 'android' package with the few post-API-29 framework attrs the AARs use (android:lStar)
aapt package -f -x -M tools/framework-stub/AndroidManifest.xml -S tools/framework-stub/res -F $T/framework-stub.apk
# aapt v1 rejects asset names outside ASCII: those go into the .ap_ after it
rm -rf $T/assets && cp -r src/main/assets $T/assets
NA=$(cd src/main && find assets -type f | LC_ALL=C grep '[^ -~]' || true)
for f in $NA; do rm "$T/$f"; done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I $FW -I $T/framework-stub.apk -S src/main/res $S -A $T/assets \
  -J $T/r --extra-packages $PKGS -F $T/app.ap_ > $T/aapt.log 2>&1 || { grep -v 'ResourceType W' $T/aapt.log; exit 1; }
[ -z "$NA" ] || (cd src/main && python3 -c 'import sys, zipfile; z = zipfile.ZipFile(sys.argv[1], "a"); [z.write(f) for f in sys.argv[2:]]' ../../$T/app.ap_ $NA)
# the app's R is compiled with the sources (pom: build-helper adds target/r-app); the committed R.java is not.
# It lies outside its package folder so that the pom's exclude of the committed com/zenrera/hdearth/R.java misses it.
mkdir -p $T/r-app && mv $T/r/com/zenrera/hdearth/R.java $T/r-app/R.java
javac -nowarn -d $T/classes $(find $T/r -name R.java)   # library R classes
