#!/bin/bash
# Recomputes pom.xml's compiler excludes (between EXCLUDES-BEGIN and EXCLUDES-END): the first-commit files of
# src/main/java that do not compile. It compiles src/main/java less the excludes, stubs/ and the generated R
# with the build's class path (and the Kotlin files kotlinc compiles), adds each first-commit file that fails,
# and repeats until nothing fails; a folder whose every file fails is one line. New files are never excluded:
# when only new files fail, it says which. Run from the project's root: bash tools/recompute-excludes.sh
set -u
cd "$(git rev-parse --show-toplevel)"
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
FIRST=$(git rev-list --max-parents=0 HEAD | tail -1)
rm -rf target; mvn -q -B generate-sources > $tmp/rx_gen.log 2>&1 || { echo "generate-sources failed"; tail -30 $tmp/rx_gen.log; exit 1; }
mvn -q dependency:build-classpath -Dmdep.outputFile=$tmp/cp.txt >/dev/null 2>&1
tr ':' '\n' < $tmp/cp.txt | grep -v '\.aar$' | paste -sd: - > $tmp/cpjars.txt
mvn -q -B compile -Dmaven.main.skip=true > $tmp/rx_kt.log 2>&1 || { echo "kotlin compile failed"; grep -E 'ERROR.*\.kt' $tmp/rx_kt.log | head; }
rm -rf $tmp/aarcls; cp -r target/classes $tmp/aarcls   # AAR classes and the Kotlin files' classes only
CP="$(cat $tmp/cpjars.txt):$tmp/aarcls"
git ls-tree -r --name-only $FIRST src/main/java | grep '\.java$' | grep -vE '\.[0-9]+\.java$' | sort > $tmp/first_src.txt
find src/main/java -name '*.java' | grep -vE '\.[0-9]+\.java$' | sort > $tmp/all_src.txt
comm -13 $tmp/first_src.txt $tmp/all_src.txt > $tmp/new_src.txt
: > $tmp/excluded.txt
for i in $(seq 1 40); do
  grep -vxFf $tmp/excluded.txt $tmp/all_src.txt > $tmp/srcs_now.txt
  { cat $tmp/srcs_now.txt; find stubs -name '*.java'; find target/generated-sources/r -name '*.java'; } > $tmp/srcs_cmd.txt
  rm -rf $tmp/jout; mkdir -p $tmp/jout
  javac -J-Xmx6g -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 1000000 -d $tmp/jout -cp "$CP" @$tmp/srcs_cmd.txt > $tmp/jlog.txt 2>&1
  n=$(grep -c ': error: ' $tmp/jlog.txt)
  grep -oP '^[^ :]+\.java(?=:[0-9]+: error)' $tmp/jlog.txt | sort -u > $tmp/badall.txt
  grep -xFf $tmp/first_src.txt $tmp/badall.txt > $tmp/bad.txt
  echo "round $i: $(wc -l < $tmp/srcs_now.txt) files, $n errors, $(wc -l < $tmp/bad.txt) bad first-commit files, $(grep -vxFf $tmp/first_src.txt $tmp/badall.txt | wc -l) bad new/stub files"
  [ "$n" = 0 ] && break
  [ -s $tmp/bad.txt ] || { echo "ERRORS ONLY IN NEW FILES:"; grep -vxFf $tmp/first_src.txt $tmp/badall.txt; break; }
  cat $tmp/bad.txt >> $tmp/excluded.txt
done
TMP_DIR="$tmp" python3 - <<'PY'
import os
from collections import defaultdict
root='src/main/java/'
excl=set(l.strip()[len(root):] for l in open(os.environ['TMP_DIR']+'/excluded.txt') if l.strip())
first=[l.strip()[len(root):] for l in open(os.environ['TMP_DIR']+'/first_src.txt') if l.strip()]
pieces=[p[len(root):] for p in os.popen("find src/main/java -name '*.[0-9]*.java'").read().split()]
excl|=set(pieces)
# folders whose every java file (first-commit and new) is excluded
allnow=[l.strip()[len(root):] for l in open(os.environ['TMP_DIR']+'/all_src.txt') if l.strip()]+pieces
def folders(p):
    parts=p.split('/')[:-1]
    return ['/'.join(parts[:i]) for i in range(1,len(parts)+1)]
cnt=defaultdict(int); bad=defaultdict(int)
for f in set(allnow):
    for d in folders(f):
        cnt[d]+=1
        if f in excl: bad[d]+=1
full=set(d for d in cnt if cnt[d]==bad[d])
lines=set()
for f in excl:
    ds=[d for d in folders(f) if d in full]
    lines.add(ds[0]+'/**' if ds else f)
lines=sorted(lines)
p=open('pom.xml').read()
a=p.index('<!-- EXCLUDES-BEGIN'); a=p.index('-->',a)+3
b=p.index('            <!-- EXCLUDES-END -->')
p=p[:a]+'\n'+''.join(f'            <exclude>{l}</exclude>\n' for l in lines)+p[b:]
open('pom.xml','w').write(p)
print(len(lines),'exclude lines;', len(excl),'files excluded;', len(set(first)-excl),'first-commit files compile')
PY
