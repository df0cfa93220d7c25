/*
 * Confirmation dialog with a title, a message and one or two buttons, built from a fixed layout.
 * Constructors and setters only store the text, button labels, colours and single-button flag.
 * onCreate applies them once, so they must be set before the dialog is first shown. A click on
 * either button notifies the optional listener and then dismisses the dialog.
 */
package ae.quadebex.camelstay.utils;

import ae.quadebex.camelstay.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class MyDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Optional; when null, the buttons only dismiss.
     */
    OnClickLIstener onClickLIstener;
    private TextView tv_title, tv_message;
    public Context c;
    public Dialog d;
    public Button yes, no;
    View line2;
    private String title,message;
    private String positiveText,negativeText;
    private boolean isSingleButton;
    /**
     * Zero means keep the layout's button colour.
     */
    private int color1,color2;
    public MyDialog(Context a,String title,String msg) {
        super(a);
        this.title=title;
        this.message=msg;
    }

    /**
     * Only this constructor stores the context in c; the other leaves c null and the button labels
     * unset.
     */
    public MyDialog(Context a,String title,String message,String yesText,String noText) {
        super(a);
        this.c = a;
        this.title=title;
        this.message=message;
        this.positiveText=yesText;
        this.negativeText=noText;
    }

    public void setButtonText(String positive,String negative){
        this.positiveText=positive;
        this.negativeText=negative;
    }

    public void setTextColors(int color1,int color2){
        this.color1=color1;
        this.color2=color2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be removed before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog);
        tv_title = findViewById(R.id.tv_title);
        tv_message = findViewById(R.id.tv_message);
        yes = findViewById(R.id.bt_yes);
        no = findViewById(R.id.bt_no);
        line2=findViewById(R.id.line2);
        // Single-button mode hides the negative button and the line2 view.
        if(isSingleButton){
            no.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }
        // Null or empty strings keep whatever text the layout already defines.
        if(title != null && !title.isEmpty())
        tv_title.setText(title);
        if(message != null && !message.isEmpty())
        tv_message.setText(message);
        if(positiveText != null && !positiveText.isEmpty())
            yes.setText(positiveText);
        if(negativeText != null && !negativeText.isEmpty())
            no.setText(negativeText);
        if(color1 != 0){
            yes.setTextColor(color1);
        }
        if (color2 != 0){
            no.setTextColor(color2);
        }
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        // Back presses and outside taps cannot close the dialog; only the buttons do.
        setCancelable(false);
    }

    public void setOnClickListener(OnClickLIstener onClickLIstener){
        this.onClickLIstener=onClickLIstener;
    }

    public void setSigleButton(boolean isSingleButton){
        this.isSingleButton=isSingleButton;
    }


    @Override
    public void onClick(View v) {
        if( onClickLIstener != null ) {
            switch (v.getId()) {
                case R.id.bt_yes:
                    onClickLIstener.onPositiveClick();
                    break;
                case R.id.bt_no:
                    onClickLIstener.onNegativeClick();
                    break;
            }
        }
        // Dismisses after every click, whether or not a listener is set or the id matched.
        dismiss();
    }


    public interface OnClickLIstener{
        void onPositiveClick();
        void onNegativeClick();
    }
}
