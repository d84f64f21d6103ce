/*
 * Multi-purpose holder whose kind field says how its three untyped slots, dialog, content and
 * listener, are used. Kind 1 comes from the word constructor: it inflates the tips layout, creates
 * a new Dialog, fills or hides six text rows, starts a random animation and wires the back button.
 * The caller then sets the content view and shows the dialog. The gameLink constructor stores kind
 * 0 with a clue item, its container and the link. The four-argument constructor stores a URL,
 * headers and an object under a kind chosen by the caller. toString formats the slots only for
 * kind 4.
 */
package app.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ImageFetchCallback;
import app.click.ClickDispatcher;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.games.gameLink;
import com.cysaren.xxword.utilitis.GifView;
import com.cysaren.xxword.utilitis.ResourceTables;

import java.io.Serializable;
import java.util.Map;
import java.util.Random;

public final class TipDialog {
    /**
     * Decides how the Object slots below must be cast; reading a slot with the wrong cast throws
     * ClassCastException at runtime.
     */
    public final int kind;
    public Object dialog;
    public Object content;
    public Object listener;

    public TipDialog(int kind) {
        this.kind = kind;
    }

    public TipDialog(gameLink link, ClueItem clueItem, LinearLayout clueContainer) {
        this.kind = 0;
        this.listener = link;
        this.dialog = clueItem;
        this.content = clueContainer;
    }

    @Override
    public String toString() {
        // For kind 4, dialog must hold the URL String and listener a Map, which the four-argument
        // constructor supplies.
        if (this.kind != 4) return super.toString();
        return String.format("<UrlConnectionConfigure url=%s headers=%s>", (String) this.dialog, (Map) this.listener);
    }

    /**
     * The slots are filled in an unusual order: url goes to dialog, headers to content and obj to
     * listener, so for kind 4 toString casts obj to Map.
     */
    public TipDialog(String url, Object obj, Serializable headers, int kind) {
        this.kind = kind;
        this.dialog = url;
        this.content = headers;
        this.listener = obj;
    }

    /**
     * Every string must be non-null because equals is called on it. An empty string hides its row
     * with GONE, and any other value becomes that row's text.
     */
    public TipDialog(Context context, String answerWord, String partWord, String extraWord, String questionWord, String secondWord, String wordD, ImageFetchCallback callback) {
        this.kind = 1;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_gametips, null);
        this.content = contentView;
        // The Dialog is created here but is neither given content nor shown; CrossClickListener
        // does both after construction.
        this.dialog = new Dialog(context, R.style.DialogTools);
        if(answerWord.equals("")) {
            // GONE, so a hidden row takes no space.
            contentView.findViewById(R.id.tvwWord1).setVisibility(View.GONE);
        }
        else {
            TextView firstWordView = (TextView)contentView.findViewById(R.id.tvwWord1);
            firstWordView.setText(answerWord);
        }

        if(partWord.equals("")) {
            contentView.findViewById(R.id.tvwWord2).setVisibility(View.GONE);
        }
        else {
            TextView secondWordView = (TextView)contentView.findViewById(R.id.tvwWord2);
            secondWordView.setText(partWord);
        }

        if(extraWord.equals("")) {
            contentView.findViewById(R.id.tvwWord3).setVisibility(View.GONE);
        }
        else {
            TextView thirdWordView = (TextView)contentView.findViewById(R.id.tvwWord3);
            thirdWordView.setText(extraWord);
        }

        // The last three strings fill the tvh rows the same way the first three fill the tvw rows.
        if(questionWord.equals("")) {
            contentView.findViewById(R.id.tvhWord1).setVisibility(View.GONE);
        }
        else {
            TextView firstHintView = (TextView)contentView.findViewById(R.id.tvhWord1);
            firstHintView.setText(questionWord);
        }

        if(secondWord.equals("")) {
            contentView.findViewById(R.id.tvhWord2).setVisibility(View.GONE);
        }
        else {
            TextView secondHintView = (TextView)contentView.findViewById(R.id.tvhWord2);
            secondHintView.setText(secondWord);
        }

        if(wordD.equals("")) {
            contentView.findViewById(R.id.tvhWord3).setVisibility(View.GONE);
        }
        else {
            TextView thirdHintView = (TextView)contentView.findViewById(R.id.tvhWord3);
            thirdHintView.setText(wordD);
        }

        GifView view = (GifView)contentView.findViewById(R.id.ivTitle);
        Random random = new Random();
        int[] list = ResourceTables.POSITIVE_ANIMATIONS;
        // A random entry of ResourceTables.POSITIVE_ANIMATIONS is played. nextInt(length) stays in
        // range, but it throws if the table is empty.
        view.setMovieResource(list[random.nextInt(list.length)]);
        // The resize is posted, so it runs on the view's queue after this constructor returns;
        // mode 1 picks the smaller square size.
        view.post(new SquareResizer(view, 1));
        // The callback is stored before the back button's ClickDispatcher(28, this) is attached,
        // and that dispatcher receives this whole holder.
        this.listener = callback;
        ((Button)contentView.findViewById(R.id.btBack)).setOnClickListener(new ClickDispatcher(28, this));
    }
}
