/*
 * Handles clicks on app market list rows in one of three modes fixed at construction: download a
 * file into the app's cache, open a store details page for a package, or open a link held in the
 * view's tag. Each mode reads its input from the clicked view's tag and reaches its screen objects
 * through the adapter's owner, which must be an AppMarket. The download mode keeps one
 * FileDownloader on the market, ignores clicks while it reports downloading, and sends every
 * outcome through one MultiCallback. The store mode picks an intent by channel code and a per-item
 * gate, falling back to a generic market link.
 */
package com.cysaren.xxword.columns;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import listeners.IndexedListener;
import app.focus.AppHelper;
import app.util.TaskRunnable;

import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.utilitis.DownloadExecutors;
import com.cysaren.xxword.utilitis.FileDownloader;
import com.cysaren.xxword.utilitis.HttpDownloadFetcher;
import com.cysaren.xxword.utilitis.ReloadTask;
import com.cysaren.xxword.utilitis.UiActionRunnable;

import java.io.File;
import java.util.concurrent.ExecutorService;

public final class AppMarketClickListener implements View.OnClickListener{
    /**
     * Selects the branch of onClick: 0 downloads, 1 opens a store page, and any other value opens
     * the tag as a link.
     */
    public final int marketType;
    /**
     * Adapter whose owner field is cast to AppMarket in every branch, so the listener works only
     * for adapters owned by an AppMarket.
     */
    public final MultiTypeAdapter owner;
    public AppMarketClickListener(MultiTypeAdapter adapter, int type){
        marketType=type;
        owner=adapter;
    }

    public void onClick(View view) {
        switch (marketType) {
            case 0: {
                // In this mode the tag must be a MediaItemInfo whose title carries the download
                // URL and whose summary carries the file name to store in the cache directory.
                MediaItemInfo a = (MediaItemInfo) view.getTag();
                String url = a.title;
                String fileName = a.summary;
                AppMarket market = (AppMarket) owner.owner;
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(market.activity, "更新地址无效", Toast.LENGTH_SHORT).show();
                } else {
                    // A second click while the current downloader reports downloading returns
                    // here, so this path starts at most one download per market at a time.
                    if (market.downloader != null && market.downloader.downloading) {
                        return;
                    }
                    if (market.downloader != null) {
                        market.downloader = null;
                    }
                    // A click made while no download is running replaces the market's downloader
                    // with a fresh one.
                    market.downloader = new FileDownloader(market.activity, url, fileName);
                    // The listener is attached before the download starts, so it is in place for
                    // any callback the downloader raises.
                    market.downloader.listener = new IndexedListener(11, market);
                    market.progressContainer.setVisibility(View.VISIBLE);
                    FileDownloader downloader = market.downloader;
                    String downloadUrl = downloader.url;
                    if (downloadUrl != null && !downloadUrl.isEmpty()) {
                        if (!downloader.downloading) {
                            // The flag is set before any file work, so a click that arrives before
                            // the fetch ends takes the early return above.
                            downloader.downloading = true;
                            Context downloadContext = downloader.context;
                            String downloadName = downloader.fileName;
                            File file = new File(downloadContext.getCacheDir(), downloadName);
                            // A stale file of the same name is removed first; a failed delete is
                            // only logged and the download still goes ahead.
                            if (file.exists() && !file.delete()) {
                                Log.e("UpdateAppManager", "旧文件删除失败: " + file.getAbsolutePath());
                            }
                            MultiCallback executors = DownloadExecutors.executor;
                            // ensureExecutor runs before executors.target is cast to
                            // ExecutorService and used for submit below.
                            executors.ensureExecutor();
                            String absolutePath = downloadContext.getCacheDir().getAbsolutePath();
                            // This one callback receives every outcome below: a missing URL, a
                            // missing path or name, an already complete file, or the fetcher's
                            // result.
                            MultiCallback callback = new MultiCallback(24, downloader);
                            if (TextUtils.isEmpty(downloadUrl)) {
                                Log.e("HttpDownloadFetcher", "Missing URL");
                                // Outcomes are posted to the main looper with zero delay, so the
                                // callback runs after onClick returns rather than inside it; code
                                // 0 marks the missing URL case here and code 1 the missing path or
                                // name case below.
                                new Handler(Looper.getMainLooper()).postDelayed(new ReloadTask(callback, 0), 0L);
                            } else if (!TextUtils.isEmpty(absolutePath) && !TextUtils.isEmpty(downloadName)) {
                                // target names the same cache file as file above; when it is still
                                // present, isFileReady decides whether it is reused without
                                // fetching or deleted and fetched again.
                                File target = new File(absolutePath, downloadName);
                                if (target.exists() && target.isFile()) {
                                    if (MultiCallback.isFileReady(target)) {
                                        Log.i("HttpDownloadFetcher", "File already exists: " + target.getPath());
                                        new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(callback, target, 14, false), 0L);
                                        return;
                                    }
                                    Log.i("HttpDownloadFetcher", "Existing file appears incomplete, redownloading");
                                    if (!target.delete()) {
                                        Log.w("HttpDownloadFetcher", "Failed to delete incomplete file");
                                    }
                                }
                                ((ExecutorService) executors.target).submit(new HttpDownloadFetcher(downloadUrl, absolutePath, downloadName, callback));
                            } else {
                                Log.e("HttpDownloadFetcher", "Missing File or Path");
                                new Handler(Looper.getMainLooper()).postDelayed(new ReloadTask(callback, 1), 0L);
                            }
                        }
                    } else if (downloader.listener != null) {
                        // With an empty URL nothing is fetched; if a listener is set,
                        // UiActionRunnable with code 0 runs on the main thread instead.
                        FileDownloader.runOnMainThread(new UiActionRunnable(0, downloader));
                    }
                }
                return;
            }
            case 1:{
                // Here the tag's author is the package name, and index, duration, position, size
                // and score act as per-channel gates; a gate above zero lets that channel's store
                // intent be tried.
                MediaItemInfo a = (MediaItemInfo) view.getTag();
                Context context=((AppMarket)owner.owner).activity;
                String packageName = a.author;
                int appMarket = a.index;
                int miMarket = a.duration;
                int androidMarket = a.position;
                int huaweiMarket = a.size;
                int coolMarket = a.score;
                String channelCode = AppHelper.getChannelCode();

                // Example: channel "A" with size 2 tries the com.huawei.appmarket detail action;
                // with size 0, or if startActivity throws, control reaches the generic market link
                // at the end.
                if (channelCode.equals("A") && huaweiMarket > 0) {

                    try {
                        Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                        intent.setPackage("com.huawei.appmarket");
                        intent.putExtra("APP_PACKAGENAME", packageName);
                        context.startActivity(intent);

                        return;
                    } catch (Exception e) {
                        Toast.makeText(context, "华为应用市场暂未上架，或您的手机没有安装华为应用市场", Toast.LENGTH_SHORT).show();
                        Log.d("gotoAppDetail", "NO Huawei Market", e);
                    }
                } else if (channelCode.equals("L") && coolMarket > 0) {
                    try {
                        Uri uri = Uri.parse("honormarket://details?id=" + packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.hihonor.appmarket");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        return;
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "您的系统没有可用浏览器。", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(context, "荣耀应用市场暂未上架，或您的手机没有安装荣耀应用市场", Toast.LENGTH_SHORT).show();
                        Log.d("gotoAppDetail", "NO Honor Market", e);
                    }
                } else if (channelCode.equals("B") && appMarket > 0) {
                    final String mTelephonyOPPOmmMarket = "com.heytap.market";
                    final String mTelephonyOPPOMarket = "com.oppo.market";
                    final long mOppoMarketVersionSort = 84000;

                    // Each store package is tried only when its installed version code is at least
                    // 84000; for example, version 83999 skips launchInPackage for that package and
                    // moves on to the next attempt.
                    if (AppHelper.getVersionCode(context, mTelephonyOPPOmmMarket) >= mOppoMarketVersionSort) {
                        if (AppHelper.launchInPackage(context, Uri.parse("oppomarket://details?packagename=" + packageName), mTelephonyOPPOmmMarket)) {
                            return;
                        }
                    }

                    if (AppHelper.getVersionCode(context, mTelephonyOPPOMarket) >= mOppoMarketVersionSort) {
                        if (AppHelper.launchInPackage(context, Uri.parse("oppomarket://details?packagename=" + packageName), mTelephonyOPPOMarket)) {
                            return;
                        }
                    }

                    // Last attempt for channel "B"; unlike the other channels, failure here
                    // returns after the toast and never reaches the generic link.
                    try {
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage(mTelephonyOPPOMarket);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        return;
                    } catch (Exception e) {
                        Toast.makeText(context, "OPPO应用市场暂未上架，或您的手机没有安装OPPO应用市场", Toast.LENGTH_SHORT).show();
                        Log.d("gotoAppDetail", "NO OPPO Market", e);
                        return;
                    }
                } else if (channelCode.equals("C") && miMarket > 0) {
                    try {
                        // The details link for com.bbk.appstore also carries th_name=need_comment
                        // in its query.
                        Uri uri = Uri.parse("market://details?id=" + packageName + "&th_name=need_comment");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage("com.bbk.appstore");
                        context.startActivity(intent);

                        return;
                    } catch (Exception e) {
                        Toast.makeText(context, "vivo应用市场暂未上架，或您的手机没有安装Vivo应用市场", Toast.LENGTH_SHORT).show();
                        Log.d("gotoAppDetail", "NO vivo Market", e);
                    }
                } else if (channelCode.equals("D") && androidMarket > 0) {
                    try {
                        Uri uri = Uri.parse("mimarket://details?id=" + packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.xiaomi.market");
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        return;
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "您的系统没有可用浏览器。", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(context, "小米应用市场暂未上架，或您的手机没有安装小米应用市场", Toast.LENGTH_SHORT).show();
                        Log.d("gotoAppDetail", "NO Mi Market", e);
                    }
                }

                // Reached when the channel code matches no branch, its gate is zero or less, or
                // that branch's attempt threw; the intent names no package, so any handler for
                // market links can take it.
                try {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "应用市场暂未上架，或您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                    Log.d("gotoAppDetail", "NO Android Market", e);
                }
                return;
            }
            default: {
                // In the default mode the tag must be a String holding the URI to open.
                String s = (String)view.getTag();
                Uri uri = Uri.parse(s);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The activity is started through the AppMarket itself, while the toasts use its
                // activity field as their context.
                try {
                    ((AppMarket)owner.owner).startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(((AppMarket)owner.owner).activity, "您的系统没有可用浏览器。", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(((AppMarket)owner.owner).activity, "打开链接失败。", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
