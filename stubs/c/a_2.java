// Stand-in for the minified AndroidX ActivityResult c.a_2: what an e0_2(3) launch hands its
// callback; field a is the result code the started activity set.
package c;

public final class a_2 {
    public final int a;

    public a_2(int a) {
        this.a = a;
    }
}
