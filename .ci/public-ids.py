#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) so that every shipped
resource keeps the id that the first commit's R.java gives it. Run after adding resources."""
import os, re, glob
root = os.path.join(os.path.dirname(__file__), '..', 'src', 'main')
rjava = open(os.path.join(root, 'java/com/galdemex/R.java'), encoding='utf-8').read()
ids, typ = {}, None
for line in rjava.splitlines():
    m = re.match(r'\s*public static final class (\w+)', line)
    if m: typ = m.group(1)
    m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-f]+);', line)
    if m and typ != 'styleable': ids.setdefault(typ, {})[m.group(1)] = m.group(2)
res = os.path.join(root, 'res')
have = set()
used_ids = set()
for f in glob.glob(res + '/*/*'):
    folder, name = f.split('/')[-2:]
    text = open(f, encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
    used_ids.update(re.findall(r'@\+?id/(\w+)', text))
    if folder.startswith('values'):
        if name in ('public.xml', 'ids.xml'): continue
        for tag, n in re.findall(r'<(string|color|string-array|integer-array|array|style|dimen|attr|enum|item type="id")\s+name="([\w.]+)"', text):
            t = {'string-array': 'array', 'integer-array': 'array', 'item type="id"': 'id', 'enum': 'id'}.get(tag, tag)
            have.add((t, n.replace('.', '_')))
            if t == 'style' and n != n.replace('.', '_'): have.add((t + '.', n))
    else:
        have.add((folder.split('-')[0], name.split('.')[0]))
used_ids &= set(ids.get('id', {}))
with open(res + '/values/ids.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in sorted(used_ids): out.write('    <item type="id" name="%s"/>\n' % n)
    out.write('</resources>\n')
have |= {('id', n) for n in used_ids}
styles = {n.replace('.', '_'): n for t, n in have if t == 'style.'}
with open(res + '/values/public.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in sorted(have):
        if t in ids and n in ids[t]:
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, styles.get(n, n) if t == 'style' else n, ids[t][n]))
    out.write('</resources>\n')
