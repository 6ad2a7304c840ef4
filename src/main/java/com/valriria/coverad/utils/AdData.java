package com.valriria.coverad.utils;

/**
 * One cover ad. Each letter is one field: x(String) stores it and x() returns it.
 * a action type (line, url, fb, phone, download), b action value, c appId, d appKey,
 * e advertising id, f cover page URL, g click report URL, h mediaType, i exposureUrl,
 * j loaded report URL, k action report URL, l Facebook page id.
 */
public class AdData {
    private String a, b, c, d, e, f, g, h, i, j, k, l;

    public void a(String value) { a = value; }
    public void b(String value) { b = value; }
    public void c(String value) { c = value; }
    public void d(String value) { d = value; }
    public void e(String value) { e = value; }
    public void f(String value) { f = value; }
    public void g(String value) { g = value; }
    public void h(String value) { h = value; }
    public void i(String value) { i = value; }
    public void j(String value) { j = value; }
    public void k(String value) { k = value; }
    public void l(String value) { l = value; }

    public String a() { return a; }
    public String b() { return b; }
    public String c() { return c; }
    public String d() { return d; }
    public String e() { return e; }
    public String f() { return f; }
    public String g() { return g; }
    public String j() { return j; }
    public String k() { return k; }
}
