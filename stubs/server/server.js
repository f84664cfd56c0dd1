/*
 * Stand-in for the app's server (http://partybuild.example:8000/ and http://portal.example:8000/).
 * Node.js built-ins only. Start from the repo root: node stubs/server/server.js (env PORT, default
 * 8000). It listens on 127.0.0.1 for both host names (the repo's hosts file maps them there for the
 * JVM); SIGTERM or SIGINT stops it.
 *
 * Seeded accounts (account / password / userType):
 *   dangyuan / 123456   / PartyMember   (member 张建国, userId 2001, partyMemberId 3001, organId 102)
 *   admin    / admin123 / PartyOrgan    (system user 李红梅, userId 2002, partyMemberId 3002, organId 101)
 *
 * Data: data.json beside this file, loaded into memory at start; saves, updates and deletes change
 * memory only. In data.json "@date-N" stands for the date N days before today, "@year" / "@year-N"
 * for this year / N years ago. Uploaded files go to uploads/ beside this file (emptied at start).
 * Replies: {"status":1|0,"desc":"...","data":...}; status 0 is a failure with a Chinese desc.
 * Paged lists: data {pageCount (number of pages), pageIndex, pageSize, total, data:[...]},
 * paged by pageIndex (from 0) and pageSize (10 when not sent). app/apk/version.txt is the bare
 * UpdateBean {version, desc, apkPath}; app/apk/publish (version, desc) raises the offered version.
 */
'use strict';
const http = require('http'), fs = require('fs'), path = require('path'), zlib = require('zlib'), crypto = require('crypto');

const PORT = +process.env.PORT || 8000;
const BASE = `http://partybuild.example:${PORT}/`, PORTAL = `http://portal.example:${PORT}/`;
const UPLOADS = path.join(__dirname, 'uploads');

// ---------- data ----------
const now = new Date();
const pad = n => String(n).padStart(2, '0');
const day = (n = 0) => { const d = new Date(now); d.setDate(d.getDate() - n); return `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())}`; };
function fix(v) {
  if (Array.isArray(v)) return v.map(fix);
  if (v && typeof v === 'object') { for (const k in v) v[k] = fix(v[k]); return v; }
  let m;
  if (typeof v === 'string' && (m = /^@date-(\d+)$/.exec(v))) return day(+m[1]);
  if (typeof v === 'string' && (m = /^@year(?:-(\d+))?$/.exec(v))) return now.getFullYear() - (+m[1] || 0);
  return v;
}
const db = fix(JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8')));
const sessions = new Map(); // JSESSIONID -> userId
fs.rmSync(UPLOADS, { recursive: true, force: true });

// ---------- helpers ----------
const S = v => (v === undefined || v === null ? '' : String(v));
const has = v => v !== undefined && v !== null && v !== '' && v !== 'null' && v !== 'undefined';
const eq = (a, b) => S(a) === S(b);
const ok = (data = null, desc = '操作成功') => ({ status: 1, desc, data });
const fail = desc => ({ status: 0, desc, data: null });
const find = (list, id) => list.find(x => eq(x.id, id));
const nextId = list => list.reduce((m, x) => Math.max(m, x.id || 0), 0) + 1;
const ids = v => (Array.isArray(v) ? v : S(v).split(',')).map(s => S(s).trim()).filter(has).map(Number).filter(n => !isNaN(n));
const first = (p, ...names) => p[names.find(n => has(p[n]))];
const byDate = k => (a, b) => S(b[k]).localeCompare(S(a[k])) || b.id - a.id;
const yearOf = s => +S(s).slice(0, 4);
const json = v => { try { return typeof v === 'string' ? JSON.parse(v) : v; } catch (e) { return undefined; } };
const isSys = userType => userType !== 'PartyMember';
// Keeps the rows matching every filter whose parameter was sent; a filter is a field name or a test.
const where = (list, p, filters) => list.filter(x => Object.entries(filters).every(([k, f]) =>
  !has(p[k]) || (typeof f === 'function' ? f(x, S(p[k])) : eq(x[f], p[k]))));
function paged(list, p) {
  const pageSize = Math.max(1, +p.pageSize || 10), pageIndex = Math.max(0, +p.pageIndex || 0);
  return ok({ pageCount: Math.ceil(list.length / pageSize), pageIndex, pageSize, total: list.length,
    data: list.slice(pageIndex * pageSize, (pageIndex + 1) * pageSize) });
}
// Creates (no id) or updates (id) a record from the request. spec: "field|alias:type ..." with
// type n (number), ids (file id list) or text; required fields are checked by the caller.
function upsert(list, p, spec, idKeys = ['id']) {
  const id = first(p, ...idKeys);
  let rec = has(id) ? find(list, id) : null;
  if (has(id) && !rec) return null;
  const isNew = !rec;
  if (isNew) rec = { id: nextId(list) };
  for (const f of spec.split(' ')) {
    const [names, t] = f.split(':'), ns = names.split('|'), k = ns.find(n => p[n] !== undefined);
    if (k === undefined) { if (isNew) rec[ns[0]] = t === 'ids' ? [] : t === 'n' ? 0 : ''; continue; }
    rec[ns[0]] = t === 'n' ? Number(p[k]) || 0 : t === 'ids' ? ids(p[k]) : S(p[k]);
  }
  if (isNew) list.push(rec);
  return rec;
}
const remove = (list, id) => { const i = list.findIndex(x => eq(x.id, id)); return i >= 0 && list.splice(i, 1).length; };

const organ = id => db.organs.find(o => eq(o.id, id));
const organsUnder = links => db.organs.filter(o => o.linkIds === S(links) || o.linkIds.startsWith(S(links) + ','));
const subtreeIds = id => { const o = organ(id); return o ? organsUnder(o.linkIds).map(x => x.id) : []; };
const member = id => db.members.find(m => eq(m.id, id));
const userById = id => db.users.find(u => eq(u.userId, id));
const sessionUser = ctx => userById(sessions.get(ctx.cookie.JSESSIONID));
// The organ ids a request is about: parentLinkIds, organId with its sub-organs, or the user's organ and sub-organs.
function organScope(ctx) {
  const p = ctx.p;
  if (has(p.parentLinkIds)) return organsUnder(p.parentLinkIds).map(o => o.id);
  if (has(p.organId)) return subtreeIds(p.organId);
  const u = sessionUser(ctx) || userById(p.userId) || db.users.find(x => eq(x.partyMemberId, p.partyMemberId));
  return u ? subtreeIds(u.organId) : db.organs.map(o => o.id);
}

// The rows of list in the request's organ scope; all rows when neither organId nor parentLinkIds was sent.
const inOrgans = (ctx, list) => { if (!has(ctx.p.organId) && !has(ctx.p.parentLinkIds)) return list; const s = organScope(ctx); return list.filter(x => s.includes(x.organId)); };
const fileView = f => ({ fileId: f.fileId, fileName: f.fileName, uri: `${BASE}mobile/fileUpload/show?fileId=${f.fileId}`, size: f.size || 0, businessType: f.businessType || '' });
const filesOf = list => ids(list).map(id => db.files.find(f => f.fileId === id)).filter(Boolean).map(fileView);
const withFiles = r => ({ ...r, fileIds: ids(r.fileIds).join(','), files: filesOf(r.fileIds) });

// ---------- binary content: PNG pictures, the APK ----------
function png(hex = 'c0392b', w = 320, h = 160) {
  const c = [0, 2, 4].map(i => parseInt(S(hex).padEnd(6, '0').substr(i, 2), 16) || 0);
  const row = Buffer.alloc(1 + w * 3);
  for (let x = 0; x < w; x++) row.set(c, 1 + 3 * x);
  const chunk = (type, data) => {
    const td = Buffer.concat([Buffer.from(type), data]), len = Buffer.alloc(4), crc = Buffer.alloc(4);
    len.writeUInt32BE(data.length); crc.writeUInt32BE(zlib.crc32(td));
    return Buffer.concat([len, td, crc]);
  };
  const ihdr = Buffer.alloc(13); ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr[8] = 8; ihdr[9] = 2;
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(h).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}
// The APK offered for download: a generated, empty zip archive (an APK is a zip).
const apk = () => Buffer.concat([Buffer.from('PK\x05\x06'), Buffer.alloc(18)]);
const file = (buf, type) => ({ __file: buf, type });

// ---------- HTML pages ----------
const esc = s => S(s).replace(/[&<>"']/g, c => `&#${c.charCodeAt(0)};`);
const page = (title, body, script = '') => ({ __html: `<!DOCTYPE html><html><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width,initial-scale=1"><title>${esc(title)}</title><style>
body{font-family:sans-serif;margin:12px}h1{font-size:20px;color:#c0392b}table{border-collapse:collapse;width:100%}
th,td{border:1px solid #ddd;padding:6px;text-align:left}img{max-width:100%}.m{color:#999}button{width:100%;padding:10px}
</style></head><body><h1>${esc(title)}</h1>${body}${script}</body></html>` });
const table = pairs => `<table>${pairs.filter(([, v]) => has(v)).map(([k, v]) => `<tr><th>${esc(k)}</th><td>${esc(v)}</td></tr>`).join('')}</table>`;
const grid = (head, rows) => `<table><tr>${head.map(h => `<th>${esc(h)}</th>`).join('')}</tr>${rows.map(r => `<tr>${r.map(c => `<td>${esc(c)}</td>`).join('')}</tr>`).join('')}</table>`;
const imgs = list => filesOf(list).map(f => `<img src="${esc(f.uri)}" alt="${esc(f.fileName)}">`).join('');
const notFound = what => Object.assign(page('内容不存在', `<p>${esc(what)}不存在或已删除。</p>`), { code: 404 });
const names = list => (json(list) || []).map(j => j.name).join('、');

// ---------- views computed from the data ----------
const articleUrl = a => `${BASE}mobile/cms/articleDetail?id=${a.id}`;
const colUnder = id => { const out = [Number(id)]; for (let i = 0; i < out.length; i++) db.columns.filter(c => c.pid === out[i]).forEach(c => out.push(c.id)); return out; };
const articlesIn = id => { const cs = colUnder(id); return db.articles.filter(a => cs.includes(a.columnId)).sort(byDate('date')); };
const articleView = a => ({ id: a.id, columnId: a.columnId, title: a.title, summary: a.summary, date: a.date, time: a.date, url: articleUrl(a), readNums: a.readNums, appendPerson: a.appendPerson });

const guideObjView = o => { const r = db.guideRecords.filter(x => x.guideObjectId === o.id); return { ...o, objectYearGuides: r.length, objectYearEffectGuides: r.filter(x => x.isFinished == 1).length }; };
const guideView = r => ({ ...withFiles(r), accreditEnterpriseName: (find(db.guideObjects, r.guideObjectId) || {}).accreditEnterpriseName || r.accreditEnterpriseName, uri: `${BASE}mobile/partyGuide/partyGuideDetail?id=${r.id}` });

// The help (帮扶) and visit (走访) routes are twins: a member's objects for a year, each with its records.
// An object is completed by a finished record (or, for visits, by reaching shouldVisits).
function twin(kind, label, objs, recs, objectKey, nameKey, dateKeys, addressKeys, textKeys, countKey, shouldKey, finishedKey, recordIdKey) {
  const view = o => { const r = recs.filter(x => x[objectKey] === o.id); return { ...o, [countKey]: r.length, isCompleted: r.some(x => x.isFinished == 1) || r.length >= (o.shouldVisits || Infinity) ? 1 : 0 }; };
  const list = p => where(objs, p, { memberId: 'partyMemberId', partyMemberId: 'partyMemberId', year: 'year', [nameKey]: (o, v) => o[nameKey].includes(v) }).map(view);
  const dateKey = dateKeys.split('|')[0];
  return {
    [`mobile/${kind}/getpatry${kind}objects`]: ({ p }) => ok(list(p)),
    [`mobile/${kind}/get${kind}baseinfo`]: ({ p }) => {
      const o = list(p), f = o.filter(x => x.isCompleted).length;
      return ok({ [shouldKey]: o.length, [finishedKey]: f, [countKey]: o.reduce((s, x) => s + x[countKey], 0), rate: o.length ? Math.round(f * 100 / o.length) : 0 });
    },
    [`mobile/${kind}/get${kind}recordpage`]: ({ p }) => paged(where(recs, p, { [objectKey]: objectKey, isFinished: 'isFinished' }).sort(byDate(dateKey)).map(withFiles), p),
    [`mobile/${kind}/get${kind}recordbyid`]: ({ p }) => { const r = find(recs, first(p, recordIdKey, 'id')); return r ? ok({ ...withFiles(r), [nameKey]: (find(objs, r[objectKey]) || {})[nameKey] }) : fail(label + '记录不存在'); },
    [`mobile/${kind}/del${kind}record`]: ({ p }) => (remove(recs, p.id) ? ok(null, '删除成功') : fail(label + '记录不存在')),
    [`mobile/${kind}/update${kind}record`]: ({ p }) => {
      if (!find(objs, p[objectKey])) return fail(`请选择${label}对象`);
      if (!has(first(p, ...addressKeys.split('|'))) || !has(first(p, ...textKeys.split('|')))) return fail(`请填写${label}地点和${label}内容`);
      const r = upsert(recs, p, `${objectKey}:n ${dateKeys} ${addressKeys} ${textKeys} isFinished:n fileIds:ids`);
      if (!r) return fail(label + '记录不存在');
      if (!r[dateKey]) r[dateKey] = day();
      return ok(withFiles(r), has(p.id) ? '修改成功' : '保存成功');
    },
  };
}

const meetingType = code => db.meetingTypes.find(t => t.typeCode === code);
const meetingView = m => {
  const t = meetingType(m.meetingType) || {}, t2 = (t.children || []).find(c => c.value === m.type);
  return { ...withFiles(m), typeCode: m.meetingType, typeName: t.typeName, secondTypeName: t2 ? t2.text : '', organName: (organ(m.organId) || {}).name,
    totalPerson: m.totalPerson ?? (m.receivers || []).length, uri: `${BASE}mobile/organLife/meetingDetail?id=${m.id}` };
};
const WISH = { UnApprove: '待审核', UnClaim: '未认领', Claim: '已认领', Finish: '已完成', Reject: '未通过' };
const wishView = w => ({ ...withFiles(w), statusName: WISH[w.wishStatus], organName: (organ(w.organId) || {}).name,
  finishFiles: filesOf(w.finishFileIds), uri: `${BASE}mobile/microWish/wishDetail?id=${w.id}` });
const volView = v => { const acts = db.volActivities.filter(a => a.joiners.includes(v.partyMemberId)); return { ...v, organName: (organ(v.organId) || {}).name, actiNums: acts.length, totalHours: v.hours + acts.reduce((s, a) => s + a.hours, 0) }; };
const dictText = (code, v) => ((db.dicts[code] || []).find(d => d.value === v) || {}).text || '';

// Ranking rows of one love-list tab, highest first.
function loveRank(classify) {
  let rows;
  if (classify === 'VolTime' || classify === 'VolActiNums') {
    rows = db.volunteers.filter(v => v.status === 'Approved').map(volView)
      .map(v => ({ name: v.name, organName: v.organName, count: classify === 'VolTime' ? v.totalHours : v.actiNums }));
  } else if (classify === 'WishClaim' || classify === 'WishFinish') {
    const m = new Map();
    db.wishes.filter(w => classify === 'WishClaim' ? ['Claim', 'Finish'].includes(w.wishStatus) : w.wishStatus === 'Finish')
      .forEach(w => {
        // The claimer is a user (member, by userId) or a party member (system user, by partyMemberId).
        const r = m.get(w.recivePersonName) || { name: w.recivePersonName, organName: (organ((userById(w.recivePersonId) || member(w.recivePersonId) || {}).organId) || {}).name || '', count: 0 };
        r.count++;
        m.set(r.name, r);
      });
    rows = [...m.values()];
  } else return null;
  const unit = { VolTime: '小时', VolActiNums: '次' }[classify] || '个';
  return rows.sort((a, b) => b.count - a.count).map((r, i) => ({ rank: i + 1, ...r, unit }));
}

function organStats(organIds) {
  const ms = db.members.filter(m => organIds.includes(m.organId));
  return { organNum: organIds.length, branchNum: db.organs.filter(o => organIds.includes(o.id) && o.category === '党支部').length,
    memberNum: ms.length, maleNum: ms.filter(m => m.sex == 0).length, femaleNum: ms.filter(m => m.sex == 1).length,
    volunteerNum: db.volunteers.filter(v => v.status === 'Approved' && organIds.includes(v.organId)).length,
    meetingNum: db.meetings.filter(m => organIds.includes(m.organId) && yearOf(m.timeStr) === now.getFullYear()).length };
}
const saLevel = s => (s >= 90 ? '优秀' : s >= 75 ? '合格' : s >= 60 ? '基本合格' : '不合格');

// ---------- routes: path (lower case, no leading slash) -> handler(ctx) ----------
const routes = {
  // --- app update ---
  'app/apk/version.txt': () => ({ version: S(db.version.version), desc: db.version.desc, apkPath: `${PORTAL}app/apk/download?version=${db.version.version}` }),
  'app/apk/download': () => file(apk(), 'application/vnd.android.package-archive'),
  'app/apk/publish': ({ p }) => {
    if (!/^\d+$/.test(S(p.version))) return fail('版本号必须是数字');
    db.version = { version: S(p.version), desc: has(p.desc) ? S(p.desc) : db.version.desc };
    return ok(db.version, '发布成功');
  },

  // --- account ---
  'mobile/uc/loginpost': ({ p, res }) => {
    const account = first(p, 'uid', 'account', 'username');
    if (!has(account) || !has(p.password)) return fail('用户名和密码不能为空');
    const u = db.users.find(x => x.account === S(account) && x.password === S(p.password));
    if (!u) return fail('用户名或密码错误');
    const token = crypto.randomBytes(16).toString('hex');
    sessions.set(token, u.userId);
    res.setHeader('Set-Cookie', `JSESSIONID=${token}; Path=/; HttpOnly`);
    const { password, ...pub } = u;
    return ok(pub, '登录成功');
  },
  'mobile/uc/logout': ctx => { sessions.delete(ctx.cookie.JSESSIONID); ctx.res.setHeader('Set-Cookie', 'JSESSIONID=; Path=/; Max-Age=0'); return ok(null, '已退出登录'); },
  'mobile/uc/updatepwd': ctx => {
    const p = ctx.p, u = userById(p.userId) || sessionUser(ctx);
    if (!u) return fail('请先登录');
    if (S(first(p, 'oldPwd', 'oldPassword')) !== u.password) return fail('原密码错误');
    const np = S(first(p, 'newPwd', 'newPassword', 'password'));
    if (np.length < 6) return fail('新密码不能少于6位');
    u.password = np;
    return ok(null, '密码修改成功');
  },
  'mobile/uc/getuserinfo': ctx => {
    const u = userById(ctx.p.userId) || (!has(ctx.p.userId) && sessionUser(ctx));
    if (!u) return fail('用户不存在');
    const { personName: name, sex, nation, placeOfOrigin, maritalStatus, phone, idCard, birthday, postalAddress, residence, organName, userType } = u;
    return ok({ userId: u.userId, name, sex, nation, placeOfOrigin, maritalStatus, phone, idCard, birthday, postalAddress, residence, organName, userType });
  },
  // What waits for a system user in its organs: wishes to approve and volunteer applications.
  'mobile/uc/getdealstatis': ctx => {
    const s = organScope(ctx), n = (list, st) => list.filter(x => x.status === st && s.includes(x.organId)).length;
    return ok({ wishUnApprove: n(db.wishes.map(w => ({ ...w, status: w.wishStatus })), 'UnApprove'), volunteerPending: n(db.volunteers, 'Pending') });
  },

  // --- organisation ---
  'mobile/partyorgan/getorgan': ({ p }) => {
    const o = organ(p.organId);
    if (!o) return fail('党组织不存在');
    return ok({ ...o, parentName: (organ(o.parentId) || {}).name || null, partyPersonNum: organStats(subtreeIds(o.id)).memberNum,
      subOrganNum: db.organs.filter(x => x.parentId === o.id).length });
  },
  'mobile/partyorgan/statis/gettotalstatis': ctx => ok(organStats(organScope(ctx))),
  'mobile/partyorgan/statis/page': ctx => {
    const scope = organScope(ctx), st = organStats(scope);
    return page({ member: '党员情况', map: '党建地图' }[ctx.p.type] || '党组织情况', table([['党组织数', st.organNum], ['党支部数', st.branchNum], ['党员总数', st.memberNum], ['男党员', st.maleNum],
      ['女党员', st.femaleNum], ['注册志愿者', st.volunteerNum], ['本年会议数', st.meetingNum]]) +
      grid(['党组织', '类别', '地址', '电话', '党员数'], scope.map(organ).map(o => [o.name, o.category, o.address, o.phone, db.members.filter(m => m.organId === o.id).length])));
  },
  'mobile/partymap/getmarkorganlist': ({ p }) => ok(where(db.organs, p, { name: (o, v) => o.name.includes(v) }).map(o => ({ ...o, memberNum: organStats(subtreeIds(o.id)).memberNum }))),
  'mobile/datadict/getdictdata': ({ p }) => (db.dicts[p.code] ? ok(db.dicts[p.code]) : fail('字典不存在')),

  // --- home and information ---
  'mobile/frontindex/getappindex2': ({ p }) => {
    const u = db.users.find(x => eq(x.partyMemberId, p.partyMemberId));
    if (!u) return fail('未找到该党员的首页配置');
    const lt = isSys(u.userType) ? 2 : 1;
    const appNav = db.navs.filter(n => n.for.includes(lt)).map(n => ({ id: n.id, title: n.title, type: n.type, url: n.page ? BASE + n.page : '' }));
    const appPicture = db.pictures.map(x => { const a = find(db.articles, x.articleId); return { title: x.title, img: `static/img?color=${x.color}`, url: a ? articleUrl(a) : '', date: a ? a.date : '' }; });
    const blocks = db.columns.filter(c => (eq(p.isParent, 1) && eq(c.id, p.pid)) || c.home);
    const infoListByColumn = blocks.map(c => ({ title: c.title, columnId: c.id, showType: 3, url: `${BASE}mobile/cms/getArticlePage?columnId=${c.id}`, mobileVOs: articlesIn(c.id).slice(0, 5).map(articleView) }));
    return ok({ appNav, appPicture, infoListByColumn });
  },
  'mobile/cms/getnavigationbycolumn': ({ p }) => (db.columns.some(c => eq(c.id, p.pid)) ? ok(db.columns.filter(c => eq(c.pid, p.pid)).map(c => ({ id: c.id, pid: c.pid, title: c.title, url: `${BASE}mobile/cms/getArticlePage?columnId=${c.id}` }))) : fail('栏目不存在')),
  'mobile/cms/getarticlepage': ({ p }) => {
    if (!db.columns.some(c => eq(c.id, p.columnId))) return fail('栏目不存在');
    return paged(where(articlesIn(p.columnId), p, { title: (a, v) => a.title.includes(v) }).map(articleView), p);
  },
  'mobile/cms/getstaticspagebyperson': ({ p }) => {
    const m = new Map(), ym = day().slice(0, 7), y = day().slice(0, 4);
    for (const a of articlesIn(p.pid || 9828717)) {
      const r = m.get(a.appendPerson) || { appendPerson: a.appendPerson, monthCount: 0, yearCount: 0, totalCount: 0 };
      r.totalCount++; if (a.date.startsWith(y)) r.yearCount++; if (a.date.startsWith(ym)) r.monthCount++;
      m.set(a.appendPerson, r);
    }
    return paged([...m.values()].sort((a, b) => b.yearCount - a.yearCount || b.monthCount - a.monthCount || b.totalCount - a.totalCount), p);
  },
  'mobile/cms/articledetail': ({ p }) => {
    const a = find(db.articles, p.id);
    if (!a) return notFound('文章');
    a.readNums++;
    return page(a.title, `<p class="m">${esc(a.date)}　${esc(a.appendPerson)}　阅读 ${a.readNums}</p><p>${esc(a.content)}</p>`);
  },
  'mobile/cms/columnpage': ({ p }) => {
    const c = find(db.columns, p.columnId);
    if (!c) return notFound('栏目');
    return page(c.title, articlesIn(c.id).map(a => `<p><a href="${esc(articleUrl(a))}">${esc(a.title)}</a><br><span class="m">${esc(a.date)}</span></p>`).join('') || '<p>暂无文章</p>');
  },

  // --- files ---
  'mobile/fileupload/uploadfile': ({ p, files }) => {
    if (!files.length) return fail('没有收到上传的文件');
    fs.mkdirSync(UPLOADS, { recursive: true });
    const type = S(first(p, 'type', 'businessType', 'fileType') || Object.values(p)[0]);
    let id = db.files.reduce((m, f) => Math.max(m, f.fileId), 10000);
    return ok(files.map(f => {
      const rec = { fileId: ++id, fileName: f.fileName, contentType: f.type, size: f.data.length, businessType: type, path: path.join(UPLOADS, `${id}${path.extname(f.fileName)}`) };
      fs.writeFileSync(rec.path, f.data);
      db.files.push(rec);
      return fileView(rec);
    }), '上传成功');
  },
  'mobile/fileupload/show': ({ p }) => {
    const f = db.files.find(x => eq(x.fileId, p.fileId));
    if (!f) return notFound('文件');
    return f.path ? file(fs.readFileSync(f.path), f.contentType) : file(png(f.color, 160, 160), 'image/png');
  },
  'mobile/fileupload/delete': ({ p }) => {
    const gone = ids(first(p, 'fileId', 'fileIds', 'id'));
    const hit = db.files.filter(f => gone.includes(f.fileId));
    if (!hit.length) return fail('文件不存在');
    hit.forEach(f => f.path && fs.rmSync(f.path, { force: true }));
    db.files = db.files.filter(f => !gone.includes(f.fileId));
    for (const list of [db.helpRecords, db.visitRecords, db.guideRecords, db.meetings, db.wishes])
      for (const r of list) for (const k of ['fileIds', 'finishFileIds']) if (r[k]) r[k] = ids(r[k]).filter(i => !gone.includes(i));
    return ok(null, '删除成功');
  },
  'static/img': ({ p }) => file(png(p.color, +p.w || 320, +p.h || 160), 'image/png'),

  // --- help (结对帮扶) and visit contact (走访联系) ---
  ...twin('help', '帮扶', db.helpObjects, db.helpRecords, 'partyHelpId', 'helpObjectName', 'helpDate', 'helpAddress', 'helpStep', 'helps', 'shouldHelp', 'finishedHelpObject', 'helpRecordId'),
  ...twin('visit', '走访', db.visitObjects, db.visitRecords, 'partyVisitId', 'visitObjectName', 'visitDate|date', 'visitAddress|address', 'visitContent|visitStep|content', 'visits', 'shouldVisit', 'finishedVisitObject', 'visitRecordId'),

  // --- party-building instructor (党建指导员) ---
  'mobile/partyguide/getpartyguideobjectpage': ({ p }) => ok(where(db.guideObjects, p, { partyMemberId: 'partyMemberId', year: 'year', accreditEnterpriseName: (o, v) => o.accreditEnterpriseName.includes(v) }).map(guideObjView)),
  'mobile/partyguide/getpartyguideobjectlist': ctx => routes['mobile/partyguide/getpartyguideobjectpage'](ctx),
  'mobile/partyguide/getpartyguiderecordpage': ({ p }) => paged(where(db.guideRecords, p, { guideObjectId: 'guideObjectId', partyMemberId: 'partyMemberId' }).sort(byDate('guideDate')).map(guideView), p),
  'mobile/partyguide/getpartyguidepage': ({ p }) => paged(where(db.guideRecords, p, { partyMemberId: 'partyMemberId', guideObjectId: 'guideObjectId', year: (r, v) => yearOf(r.guideDate) === +v, guideTitle: (r, v) => r.guideTitle.includes(v) }).sort(byDate('guideDate')).map(guideView), p),
  'mobile/partyguide/save': ({ p }) => {
    const o = find(db.guideObjects, p.guideObjectId);
    if (!o) return fail('请选择指导对象');
    if (!has(p.guideTitle) || !has(p.guideDetail)) return fail('请填写指导主题和指导详情');
    const r = upsert(db.guideRecords, p, 'guideObjectId:n partyMemberId:n guideDate guideTitle guideDetail isFinished:n fileIds:ids');
    if (!r) return fail('指导记录不存在');
    if (!r.guideDate) r.guideDate = day();
    return ok(guideView(r), '保存成功');
  },
  'mobile/partyguide/partyguidedetail': ({ p }) => {
    const r = find(db.guideRecords, p.id);
    if (!r) return notFound('指导记录');
    const g = guideView(r);
    return page(g.guideTitle, table([['指导对象', g.accreditEnterpriseName], ['指导员', (member(r.partyMemberId) || {}).name], ['指导日期', g.guideDate],
      ['是否完成', r.isFinished == 1 ? '已完成' : '未完成']]) + `<p>${esc(g.guideDetail)}</p>` + imgs(r.fileIds));
  },

  // --- organisation life (组织生活) ---
  'mobile/organlife/getmetingtypelist': ({ p }) => {
    if (!has(p.type)) return ok(db.meetingTypes.map(t => ({ typeCode: t.typeCode, typeName: t.typeName, text: t.typeName, value: t.typeCode, form: t.form || 1 })));
    const t = meetingType(p.type);
    return t ? ok(t.children || []) : fail('会议类型不存在');
  },
  'mobile/organlife/getpartymemberlist': ({ p }) => {
    let scope;
    if (p.type === 'DGW') { if (!organ(p.organId)) return fail('党组织不存在'); scope = [Number(p.organId)]; }
    else scope = has(p.parentLinkIds) ? organsUnder(p.parentLinkIds).map(o => o.id) : has(p.organId) ? subtreeIds(p.organId) : db.organs.map(o => o.id);
    return ok(db.members.filter(m => scope.includes(m.organId)).map(m => ({ id: m.id, name: m.name, organId: m.organId, organName: organ(m.organId).name, sex: m.sex, phone: m.phone })));
  },
  'mobile/organlife/getmobilepage': ctx => {
    const p = ctx.p, joined = (m, v) => ['receivers', 'excellent', 'qualified', 'basicallyQualified', 'unqualified'].some(k => (m[k] || []).some(j => eq(j.id, v)));
    return paged(where(inOrgans(ctx, db.meetings), p, { meetingType: 'meetingType', typeCode: 'meetingType', partyMemberId: joined,
      type: (m, v) => m.meetingType === v || m.type === v, theme: (m, v) => m.theme.includes(v), year: (m, v) => yearOf(m.timeStr) === +v }).sort(byDate('timeStr')).map(meetingView), p);
  },
  'mobile/organlife/getmobilepage2': ctx => routes['mobile/organlife/getmobilepage'](ctx),
  'mobile/organlife/savemeeting': ({ p }) => {
    const t = meetingType(p.meetingType);
    if (!t) return fail('会议类型不存在');
    if (!organ(p.organId)) return fail('党组织不存在');
    if (!has(p.theme)) return fail('请填写会议主题');
    if (t.children && !t.children.some(c => c.value === p.type)) return fail('请选择会议类型');
    const groups = ['receivers', 'excellent', 'qualified', 'basicallyQualified', 'unqualified'];
    for (const k of groups) if (has(p[k]) && !Array.isArray(json(p[k]))) return fail('参会人员格式错误');
    const m = upsert(db.meetings, p, 'organId:n meetingType type theme timeStr place host lecturer text meetingContent meetingRectification problems opinions fileIds:ids');
    if (!m) return fail('会议不存在');
    for (const k of groups) if (has(p[k])) m[k] = json(p[k]).map(j => ({ id: j.id, name: j.name }));
    m.totalPerson = has(p.totalPerson) ? Number(p.totalPerson) : (m.receivers || []).length;
    if (!m.timeStr) m.timeStr = day();
    return ok(meetingView(m), '保存成功');
  },
  'mobile/organlife/savemeetingcontent': ({ p }) => {
    const m = find(db.meetings, first(p, 'meetingId', 'id'));
    if (!m) return fail('会议不存在');
    if (!has(p.meetingContent)) return fail('请填写会议纪要');
    m.meetingContent = S(p.meetingContent);
    const f = first(p, 'fileIds', 'ids');
    if (f !== undefined) m.fileIds = ids(f);
    return ok(meetingView(m), '保存成功');
  },
  'mobile/organlife/meetingdetail': ({ p }) => {
    const m0 = find(db.meetings, p.id);
    if (!m0) return notFound('会议');
    const m = meetingView(m0);
    const data = { id: S(m.id), content: S(m.meetingContent), uris: m.files.map(f => f.uri).join(','), ids: m.fileIds };
    return page(m.theme, table([['会议类型', m.typeName + (m.secondTypeName ? ' · ' + m.secondTypeName : '')], ['党组织', m.organName], ['时间', m.timeStr], ['地点', m.place],
      ['主持人', m.host], ['主讲人', m.lecturer], ['参会人', names(m.receivers)], ['参会人数', m.receivers ? m.totalPerson : ''], ['会前准备', m.text],
      ['会议内容', m.meetingContent], ['整改落实问题（条）', m.problems], ['批评意见（条）', m.opinions], ['整改方案', m.meetingRectification],
      ['优秀', names(m.excellent)], ['合格', names(m.qualified)], ['基本合格', names(m.basicallyQualified)], ['不合格', names(m.unqualified)]]) + imgs(m0.fileIds) +
      '<p><button onclick="editSummary()">编辑会议纪要</button></p>',
      `<script>var M=${JSON.stringify(data).replace(/</g, '\\u003c')};function editSummary(){if(window.Android)Android.addMettingSummaryIdsStrUrisIds(M.id,M.content,M.uris,M.ids);}function androidDone(){location.reload();}</script>`);
  },

  // --- micro wishes (微心愿) ---
  'mobile/microwish/getmicrowishpage': ctx => {
    const p = ctx.p, list = inOrgans(ctx, db.wishes).filter(w => has(p.wishStatus) || !['UnApprove', 'Reject'].includes(w.wishStatus));
    return paged(where(list, p, { wishStatus: 'wishStatus', recivePersonId: 'recivePersonId', wishTitle: (w, v) => w.wishTitle.includes(v) }).sort(byDate('createTime')).map(wishView), p);
  },
  'mobile/microwish/savemicrowish': ({ p }) => {
    if (!has(p.wishTitle) || !has(p.wishContent)) return fail('请填写心愿标题和心愿内容');
    const w = upsert(db.wishes, p, 'organId:n wishTitle wishContent wishPerson wishPersonPhone fileIds:ids', ['wishId', 'id']);
    if (!w) return fail('心愿不存在');
    if (!w.wishStatus) Object.assign(w, { wishStatus: 'UnApprove', createTime: day() });
    return ok(wishView(w), '提交成功，等待审核');
  },
  'mobile/microwish/approvemicrowish': ({ p }) => {
    const w = find(db.wishes, first(p, 'wishId', 'id'));
    if (!w) return fail('心愿不存在');
    if (w.wishStatus !== 'UnApprove') return fail('该心愿已审核');
    const pass = ['1', 'true', 'pass', 'Pass', 'UnClaim', 'Approved'].includes(S(first(p, 'approveStatus', 'status', 'wishStatus')));
    w.wishStatus = pass ? 'UnClaim' : 'Reject';
    return ok(wishView(w), pass ? '审核通过' : '已驳回');
  },
  'mobile/microwish/updatemicrowish': ctx => {
    const p = ctx.p, w = find(db.wishes, first(p, 'wishId', 'id'));
    if (!w) return fail('心愿不存在');
    const u = userById(p.userId) || db.users.find(x => eq(x.partyMemberId, p.partyMemberId)) || sessionUser(ctx);
    const userType = has(p.userType) ? p.userType : u && u.userType;
    // The claimer is kept as the app reads it back: a system user by partyMemberId, a member by userId.
    const who = isSys(userType) ? Number(first(p, 'partyMemberId') ?? (u && u.partyMemberId)) : Number(first(p, 'userId') ?? (u && u.userId));
    if (p.wishStatus === 'Claim') {
      if (w.wishStatus !== 'UnClaim') return fail('该心愿不能认领');
      if (!who) return fail('请先登录');
      Object.assign(w, { wishStatus: 'Claim', recivePersonId: who, recivePersonName: u ? u.personName : (member(p.partyMemberId) || {}).name || '', claimTime: day() });
      return ok(wishView(w), '认领成功');
    }
    if (p.wishStatus === 'Finish') {
      if (w.wishStatus !== 'Claim') return fail('只有已认领的心愿才能完成');
      if (!eq(w.recivePersonId, who)) return fail('只能完成自己认领的心愿');
      if (!has(p.finishContent)) return fail('请填写完成情况');
      Object.assign(w, { wishStatus: 'Finish', finishContent: S(p.finishContent), finishFileIds: ids(p.fileIds), finishTime: day() });
      return ok(wishView(w), '提交成功');
    }
    for (const k of ['wishTitle', 'wishContent', 'wishPerson', 'wishPersonPhone']) if (has(p[k])) w[k] = S(p[k]);
    return ok(wishView(w), '修改成功');
  },
  'mobile/microwish/wishdetail': ({ p }) => {
    const w0 = find(db.wishes, p.id);
    if (!w0) return notFound('心愿');
    const w = wishView(w0);
    return page(w.wishTitle, table([['状态', w.statusName], ['心愿人', w.wishPerson], ['联系电话', w.wishPersonPhone], ['所属组织', w.organName], ['发布日期', w.createTime],
      ['认领人', w.recivePersonName], ['认领日期', w.claimTime], ['完成日期', w.finishTime]]) + `<p>${esc(w.wishContent)}</p>` + imgs(w0.fileIds) +
      (w.finishContent ? `<h3>完成情况</h3><p>${esc(w.finishContent)}</p>${imgs(w0.finishFileIds)}` : ''));
  },

  // --- volunteers and the love list ---
  'mobile/volunteer/getvollovelist': () => ok(db.loveTypes.map(t => ({ ...t, url: `${BASE}mobile/volunteer/getVolLoveRank?classify=${t.classify}` }))),
  'mobile/volunteer/getvolloverank': ({ p }) => { const rows = loveRank(p.classify); return rows ? paged(rows, p) : fail('排行类型不存在'); },
  'mobile/volunteer/getservicecode': () => ok(db.dicts.SERVICE),
  'mobile/volactivity/getvolsearchcode': () => ok(db.dicts.SERVICE),
  'mobile/volunteer/getvolunteerinfo': ctx => {
    const u = userById(ctx.p.userId) || sessionUser(ctx), pm = has(ctx.p.partyMemberId) ? ctx.p.partyMemberId : u && u.partyMemberId;
    const v = db.volunteers.find(x => eq(x.partyMemberId, pm));
    return v ? ok({ ...volView(v), serviceName: dictText('SERVICE', v.serviceCode) }) : fail('您还不是志愿者，请先申请');
  },
  'mobile/volunteer/getvolunteerpage': ctx => {
    return paged(where(inOrgans(ctx, db.volunteers), ctx.p, { status: 'status', approveStatus: 'status', serviceCode: 'serviceCode', name: (v, s) => v.name.includes(s) })
      .sort(byDate('applyTime')).map(volView), ctx.p);
  },
  'mobile/volunteer/savemobilevolapply': ctx => {
    const p = ctx.p, u = userById(p.userId) || sessionUser(ctx), pm = has(p.partyMemberId) ? Number(p.partyMemberId) : u && u.partyMemberId, m = member(pm);
    if (!m) return fail('党员不存在');
    const old = db.volunteers.find(v => v.partyMemberId === m.id && v.status !== 'Rejected');
    if (old) return fail(old.status === 'Pending' ? '您的申请正在审核中' : '您已经是志愿者');
    if (!has(p.phone)) return fail('请填写联系电话');
    const v = { id: nextId(db.volunteers), partyMemberId: m.id, name: m.name, organId: m.organId, phone: S(p.phone), serviceCode: S(p.serviceCode), speciality: S(p.speciality), status: 'Pending', hours: 0, applyTime: day() };
    db.volunteers.push(v);
    return ok(volView(v), '申请已提交，等待审核');
  },
  'mobile/volunteer/approvemobilevol': ({ p }) => {
    const v = find(db.volunteers, first(p, 'id', 'volunteerId'));
    if (!v) return fail('申请不存在');
    if (v.status !== 'Pending') return fail('该申请已审核');
    v.status = ['1', 'true', 'pass', 'Approved'].includes(S(first(p, 'approveStatus', 'status'))) ? 'Approved' : 'Rejected';
    return ok(volView(v), v.status === 'Approved' ? '审核通过' : '已驳回');
  },
  'mobile/volactivity/getvolactivitypage': ctx => {
    return paged(where(inOrgans(ctx, db.volActivities), ctx.p, { serviceCode: 'serviceCode', title: (a, v) => a.title.includes(v), partyMemberId: (a, v) => a.joiners.includes(+v) })
      .sort(byDate('date')).map(a => ({ ...a, joinNum: a.joiners.length, serviceName: dictText('SERVICE', a.serviceCode), organName: (organ(a.organId) || {}).name })), ctx.p);
  },
  'mobile/volindex/getvolindex': ({ p }) => {
    const vs = db.volunteers.filter(v => v.status === 'Approved').map(volView), mine = vs.find(v => eq(v.partyMemberId, p.partyMemberId));
    return ok({ volunteerNum: vs.length, activityNum: db.volActivities.length, serviceHours: vs.reduce((s, v) => s + v.totalHours, 0),
      wishFinishNum: db.wishes.filter(w => w.wishStatus === 'Finish').length, myHours: mine ? mine.totalHours : 0, isVolunteer: mine ? 1 : 0 });
  },
  'mobile/volindex/getvolnums4system': ctx => {
    const scope = organScope(ctx), inScope = x => scope.includes(x.organId), n = st => db.wishes.filter(w => inScope(w) && w.wishStatus === st).length;
    return ok({ volunteerNum: db.volunteers.filter(v => inScope(v) && v.status === 'Approved').length, pendingNum: db.volunteers.filter(v => inScope(v) && v.status === 'Pending').length,
      activityNum: db.volActivities.filter(inScope).length, wishUnApproveNum: n('UnApprove'), wishUnClaimNum: n('UnClaim'), wishClaimNum: n('Claim'), wishFinishNum: n('Finish') });
  },

  // --- political examination page (Constants.detail) ---
  'mobile/partymembersa/detail': ctx => {
    const scope = organScope(ctx), ms = db.members.filter(m => scope.includes(m.organId)).sort((a, b) => b.saScore - a.saScore);
    const avg = ms.length ? (ms.reduce((s, m) => s + m.saScore, 0) / ms.length).toFixed(1) : '0';
    const levels = ['优秀', '合格', '基本合格', '不合格'].map(l => [l, ms.filter(m => saLevel(m.saScore) === l).length + ' 人']);
    return page('党员政治体检', table([['党组织', (organ(scope[0]) || {}).name], ['参检党员', ms.length + ' 人'], ['平均得分', avg], ...levels]) +
      grid(['党员', '所在组织', '得分', '等次'], ms.map(m => [m.name, organ(m.organId).name, m.saScore, saLevel(m.saScore)])));
  },
};

// ---------- request parsing ----------
function multipart(buf, ctype) {
  const b = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(ctype || ''), fields = {}, files = [];
  if (!b) return { fields, files };
  const sep = Buffer.from('--' + (b[1] || b[2]).trim());
  let pos = buf.indexOf(sep);
  while (pos >= 0) {
    const start = pos + sep.length;
    if (buf.slice(start, start + 2).toString() === '--') break;
    const next = buf.indexOf(sep, start);
    if (next < 0) break;
    const part = buf.slice(start + 2, next - 2), he = part.indexOf('\r\n\r\n');
    if (he >= 0) {
      const head = part.slice(0, he).toString('utf8'), data = part.slice(he + 4);
      const name = (/;\s*name="([^"]*)"/i.exec(head) || [])[1], fn = /;\s*filename="([^"]*)"/i.exec(head);
      if (fn) files.push({ field: name, fileName: path.basename(fn[1]) || 'file', type: ((/content-type:\s*([^\r\n;]+)/i.exec(head) || [])[1] || 'application/octet-stream').trim(), data });
      else if (name) fields[name] = data.toString('utf8');
    }
    pos = next;
  }
  return { fields, files };
}
const readBody = req => new Promise((res, rej) => { const c = []; req.on('data', d => c.push(d)); req.on('end', () => res(Buffer.concat(c))); req.on('error', rej); });
const cookies = h => Object.fromEntries(S(h).split(';').map(s => s.trim().split('=')).filter(kv => kv[0]).map(([k, ...v]) => [k, v.join('=')]));

const server = http.createServer(async (req, res) => {
  const t0 = Date.now(), url = new URL(req.url, 'http://localhost');
  const key = decodeURIComponent(url.pathname).replace(/^\/+|\/+$/g, '').toLowerCase();
  let code = 200;
  try {
    const body = await readBody(req), ctype = S(req.headers['content-type']);
    const p = Object.fromEntries(url.searchParams);
    let files = [];
    if (ctype.startsWith('multipart/form-data')) { const mp = multipart(body, ctype); Object.assign(p, mp.fields); files = mp.files; }
    else if (ctype.startsWith('application/x-www-form-urlencoded')) Object.assign(p, Object.fromEntries(new URLSearchParams(body.toString('utf8'))));
    else if (ctype.startsWith('application/json') && body.length) Object.assign(p, json(body.toString('utf8')) || {});
    const handler = routes[key];
    let out = handler ? handler({ req, res, p, files, cookie: cookies(req.headers.cookie) }) : (code = 404, fail('接口不存在：/' + key));
    if (out && out.__html !== undefined) { code = out.code || 200; res.writeHead(code, { 'Content-Type': 'text/html; charset=utf-8' }); res.end(out.__html); }
    else if (out && out.__file) { res.writeHead(200, { 'Content-Type': out.type || 'application/octet-stream', 'Content-Length': out.__file.length }); res.end(out.__file); }
    else { res.writeHead(code, { 'Content-Type': 'application/json; charset=utf-8' }); res.end(JSON.stringify(out)); }
  } catch (e) {
    code = 500;
    console.error(e);
    if (!res.headersSent) res.writeHead(500, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(fail('服务器内部错误')));
  }
  console.log(`${new Date().toISOString().slice(11, 19)} ${req.method} ${S(req.headers.host)}/${key}${url.search} -> ${code} (${Date.now() - t0} ms)`);
});

server.listen(PORT, '127.0.0.1', () => console.log(`server stand-in listening on http://127.0.0.1:${PORT}/ (partybuild.example, portal.example)`));
for (const sig of ['SIGTERM', 'SIGINT']) process.on(sig, () => { console.log(`${sig}: stopping`); server.close(() => process.exit(0)); server.closeAllConnections(); setTimeout(() => process.exit(0), 1000).unref(); });
