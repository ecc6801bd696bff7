/*
 * Mutable event record built by `GDTTracker`: a name, an integer value and a timestamp string in
 * seconds, passed to `f.a`. The overloads of `a` and `b` read or replace fields.
 */
package com.qq.e.track;

public class d {

    public String a;

    public int b;

    public String c;

    public d(String eventName, int eventValue, String timeStamp) {
        this.a = eventName;
        this.b = eventValue;
        this.c = timeStamp;
    }


    public String a() {
        return a;
    }

    public void a(int value) {
        this.b = value;
    }

    public void a(String name) {
        this.a = name;
    }

    public int b() {
        return b;
    }

    public void b(String timestamp) {
        this.c = timestamp;
    }

    public String c() {
        return c;
    }
}
