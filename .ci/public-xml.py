#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from R.java: every resource that
src/main/res defines keeps the number that the committed R.java gives it. Run after
adding a resource."""
import glob, os, re
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
R = open(os.path.join(root, 'src/main/java/com/valvivo/istrip2/R.java'), encoding='utf-8').read()
values = ''.join(open(f, encoding='utf-8').read() for f in glob.glob(res + '/values*/*.xml')
                 if not f.endswith(('public.xml', 'ids.xml')))
out, ids = [], []
for typ, body in re.findall(r'class (\w+) \{(.*?)\}', R, re.S):
    for name, num in re.findall(r'int (\w+)=(0x[0-9a-f]+);', body):
        if typ == 'id':
            ids.append('  <item type="id" name="%s"/>' % name)
        elif typ in ('string', 'color', 'array', 'style'):
            tag = {'array': '(?:string-|integer-)?array'}.get(typ, typ)
            if not re.search(r'<%s\s[^>]*name="%s"' % (tag, name), values):
                continue
        elif not glob.glob('%s/%s*/%s.*' % (res, typ, name)):
            continue
        out.append('  <public type="%s" name="%s" id="%s"/>' % (typ, name, num))
for f, lines in (('public.xml', out), ('ids.xml', ids)):
    with open(os.path.join(res, 'values', f), 'w', encoding='utf-8') as w:
        w.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(lines))
