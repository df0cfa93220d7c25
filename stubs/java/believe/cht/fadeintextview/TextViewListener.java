// Stand-in for the fade-in TextView library, which no registry here serves.
package believe.cht.fadeintextview;

public interface TextViewListener {
    void onTextStart();

    void onTextFinish();
}
