package listeners;

import android.view.View;

import com.cysaren.xxword.columns.AppMarket;
import com.cysaren.xxword.utilitis.ProgressListener;

/**
 * Progress of a package download started from the app market (index 11): the percentage goes to
 * the market's progress bar and text, and the progress area is hidden once the download is done.
 */
public final class IndexedListener implements ProgressListener {
    public final int index;
    public final Object target;

    public IndexedListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public void onProgress(int progress) {
        AppMarket market = (AppMarket) target;
        market.progressBar.setProgress(progress);
        market.progressText.setText(progress + "%");
    }

    @Override
    public void onComplete() {
        AppMarket market = (AppMarket) target;
        market.progressContainer.setVisibility(View.GONE);
    }
}
