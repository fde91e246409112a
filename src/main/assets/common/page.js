/* 各页面共用：经界面的 android 桥取参数，向 ctx 下请求列表，切换第一、第二视图 */
function p(key) { return android.getParma(key); }

// 请求 ctx 下 path 的列表（桥给的参数之后接 more），完成时 done(items, ok)；失败时 items 为空、ok 为 false
function load(method, path, done, more) {
	var x = new XMLHttpRequest();
	x.open(method, p("ctx") + path + "?schoolId=" + p("schoolId") + "&userId=" + p("userId") + "&accountType=" + p("accountType")
		+ "&areaAbb=" + encodeURIComponent(p("areaAbb")) + (more || ""), true);
	x.onreadystatechange = function() {
		if (x.readyState != 4) { return; }
		var r = null;
		try { r = JSON.parse(x.responseText); } catch (e) {}
		var ok = r != null && r.resultState == 1;
		done(ok && r.items || [], ok);
	};
	x.send("");
}

function esc(s) { return String(s == null ? "" : s).replace(/&/g, "&amp;").replace(/</g, "&lt;"); }

function el(tag, cls, text) {
	var e = document.createElement(tag);
	if (cls) { e.className = cls; }
	if (text != null) { e.textContent = text; }
	return e;
}

// 以 GET 取列表，逐条把 row(item) 做成的元素加进第一视图；失败或没有数据时给出提示
function list(path, empty, row, more) {
	load("GET", path, function(items, ok) {
		var first = document.getElementById("first");
		if (!ok || items.length == 0) { first.appendChild(el("div", "hint", ok ? empty : "加载失败")); }
		items.forEach(function(it) { first.appendChild(row(it)); });
	}, more);
}

// 把 html 做成的列表项放进第一视图；没有列表项时给出提示：成功为 empty，失败为“加载失败”
function fill(html, ok, empty) {
	document.getElementById("first").innerHTML = html || "<li class=\"sub\">" + (ok ? empty : "加载失败") + "</li>";
}

function show(second) {
	document.getElementById("first").style.display = second ? "none" : "";
	var s = document.getElementById("second");
	if (s) { s.style.display = second ? "" : "none"; }
}

// 显示第二视图，并以 tag 告诉界面
function gotoSecondView(tag) {
	show(true);
	android.invokeNativeMethodByTag(tag);
}

function goBackToFirstView() { show(false); }
