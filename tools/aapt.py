#!/usr/bin/env python3
"""Unpacks the AAR dependencies that Maven copied, and has Debian's aapt make R and resources.ap_.

Usage: aapt.py BUILD_DIR FRAMEWORK_RES_APK
Older aapt rejects a few forms in newer AAR resources; each library's res is copied and patched first:
the <id name=".."/> shorthand, android:lStar (not in the framework-res it links against), and a second
definition of an enum or flag attr (the first definition stays).
"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

build, framework = sys.argv[1], sys.argv[2]
for sub in ("aar-x", "aar-res", "aar-classes", "aar-test-classes", "generated-sources/r"):
    shutil.rmtree(os.path.join(build, sub), ignore_errors=True)

seen_attrs = set()
for prefix, uri in (("xliff", "urn:oasis:names:tc:xliff:document:1.2"), ("tools", "http://schemas.android.com/tools")):
    ET.register_namespace(prefix, uri)


def defines(attr):
    return attr.get("format") is not None or len(attr) > 0


def patch_values(path):
    """Keeps the first definition of each attr: a later one is dropped, or made a reference in a styleable."""
    text = open(path, encoding="utf-8").read()
    text = re.sub(r'<id name=("[^"]+")\s*/>', r'<item type="id" name=\1/>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    root = ET.fromstring(text)
    for el in list(root):
        if el.tag == "attr" and defines(el):
            if el.get("name") in seen_attrs:
                root.remove(el)
            seen_attrs.add(el.get("name"))
        elif el.tag == "declare-styleable":
            for attr in el.findall("attr"):
                if defines(attr) and attr.get("name") in seen_attrs:
                    for child in list(attr):
                        attr.remove(child)
                    attr.attrib.pop("format", None)
                elif defines(attr):
                    seen_attrs.add(attr.get("name"))
    ET.ElementTree(root).write(path, encoding="utf-8", xml_declaration=True)


res_dirs, packages = [], ["com.garranor.newyorkbustracker"]
for folder, classes in (("aars", "aar-classes"), ("aars-test", "aar-test-classes")):
    for aar in sorted(glob.glob(os.path.join(build, folder, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        x = os.path.join(build, "aar-x", name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(x)
        for jar in [os.path.join(x, "classes.jar")] + glob.glob(os.path.join(x, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(os.path.join(build, classes))
        rtxt = os.path.join(x, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            manifest = open(os.path.join(x, "AndroidManifest.xml"), encoding="utf-8").read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(os.path.join(x, "res")) and os.listdir(os.path.join(x, "res")):
            out = os.path.join(build, "aar-res", name)
            shutil.copytree(os.path.join(x, "res"), out)
            for f in glob.glob(os.path.join(out, "*", "*.xml")):
                if os.path.basename(os.path.dirname(f)).startswith("values"):
                    patch_values(f)
                    continue
                text = open(f, encoding="utf-8").read()
                if "android:lStar" in text:
                    open(f, "w", encoding="utf-8").write(re.sub(r'\s+android:lStar="[^"]*"', "", text))
            res_dirs.append(out)

r_dir = os.path.join(build, "generated-sources", "r")
os.makedirs(r_dir)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
for d in res_dirs:
    cmd += ["-S", d]
cmd += ["-A", "src/main/assets", "-I", framework, "-J", r_dir,
        "--extra-packages", ":".join(sorted(set(packages))), "-F", os.path.join(build, "resources.ap_")]
sys.exit(subprocess.call(cmd))
