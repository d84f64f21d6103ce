/*
 * Handles the translator's dictionary-lookup reply for the word held by Dictionary and fills the
 * shared MainApp.cachedSettings.session with it. Each translation becomes a meaning item and, when
 * it has any, a synonym item. Back-translations equal to the source word start example requests
 * through ExampleResponseHandler, and pronunciation audio downloads are started along the way.
 * When the reply is empty, the handler falls back to translatePicture; the same object also serves
 * as a completion callback that re-shows the session and as a bitmap callback that fills
 * wordImage.
 */
package com.cysaren.xxword.columns;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.BitmapCallback;
import com.cysaren.xxword.utilitis.CompletionCallback;
import com.cysaren.xxword.utilitis.HttpRequestTask;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.HttpResultListener;
import com.cysaren.xxword.utilitis.TranslateModels;

import app.example.ExampleResponseHandler;
import app.focus.AppHelper;
import app.util.MiscHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理翻译请求的结果：解析释义和近义词，发起例句请求并下载发音，最后展示结果。
 */
public final class TranslateResultHandler implements CompletionCallback, BitmapCallback, HttpResultListener {
   /**
    * Supplies direction, word, keys and audio directory, and is told to show the result; every
    * callback reads it.
    */
   public final Dictionary dictionary;

   public TranslateResultHandler(Dictionary dictionary) {
      this.dictionary = dictionary;
   }

   @Override
   public void onResult(TranslateModels.HttpResult response) {
      // Replies that arrive after the Dictionary is destroyed are dropped, and the session is left
      // untouched.
      if (!this.dictionary.destroyed) {
         app.model.ReaderCache cache = MainApp.cachedSettings;
         TranslationResult session = cache.session;
         // The shared session is created on first use and reset otherwise, so items from a
         // previous word never mix with this one.
         if (session == null) {
            cache.session = new TranslationResult();
         } else {
            session.reset();
         }

         // A null response or an empty body skips parsing and calls translatePicture with "104",
         // the current word, and "zh" when translating from Chinese or "en" otherwise.
         if (response != null && !TextUtils.isEmpty(response.body)) {
            JSONArray results;
            try {
               results = new JSONArray(response.body);
            } catch (JSONException e) {
               // A body that is not a JSON array puts an error message on the session, shows it
               // and stops.
               TranslationResult failed = MainApp.cachedSettings.session;
               failed.message = "解析数据错误，" + "请重试。";
               this.dictionary.showWord(failed);
               return;
            }

            // Only the first entry of the array is read; normalizedSource and displaySource fall
            // back to currentWord when they are absent.
            JSONObject entry = results.optJSONObject(0);
            String normalizedSource = entry.optString("normalizedSource", this.dictionary.currentWord);
            String displaySource = entry.optString("displaySource", this.dictionary.currentWord);
            MainApp.cachedSettings.session.message = displaySource;
            // English to Chinese: the source word is pronounced. Its audio is saved under audioDir
            // with a random 8-character name plus ".mp3", and that name is kept in audioPath.
            if (!this.dictionary.chineseToEnglish) {
               String sourceAudio = AppHelper.randomString(8) + ".mp3";
               MainApp.cachedSettings.session.audioPath = sourceAudio;
               Dictionary.startDownload(this.dictionary, this.dictionary.wordSpelling, this.dictionary.secondaryForm, MiscHelper.appendTwo(new StringBuilder(), this.dictionary.audioDir, sourceAudio), displaySource);
            }

            // A missing or empty translations array takes the same translatePicture fallback as an
            // empty body.
            JSONArray translations = entry.optJSONArray("translations");
            if (translations != null && translations.length() > 0) {
               // Each translation adds a meaning item and possibly a synonym item; both carry
               // kind = index, the same index given to its example request.
               for(int index = 0; index < translations.length(); ++index) {
                  JSONObject translation = translations.optJSONObject(index);
                  String normalizedTarget = translation.optString("normalizedTarget");
                  String displayTarget = translation.optString("displayTarget");
                  String posTag = translation.optString("posTag");

                  // 词性标签转成释义前缀
                  String prefix;
                  // Part-of-speech tags become English prefixes, and an unknown or missing tag
                  // gives none; for example, tag NOUN with "book" gives the meaning line "n.
                  // book".
                  switch(posTag) {
                  case "ADJ":
                     prefix = "adj. ";
                     break;
                  case "ADV":
                     prefix = "adv. ";
                     break;
                  case "DET":
                     prefix = "det. ";
                     break;
                  case "CONJ":
                     prefix = "conj. ";
                     break;
                  case "NOUN":
                     prefix = "n. ";
                     break;
                  case "PREP":
                     prefix = "prep. ";
                     break;
                  case "PRON":
                     prefix = "pron. ";
                     break;
                  case "VERB":
                     prefix = "v. ";
                     break;
                  case "MODAL":
                     prefix = "modal v. ";
                     break;
                  default:
                     prefix = "";
                  }

                  TextLineCollector meaning = new TextLineCollector("【释义】", false);
                  meaning.kind = index;
                  MainApp.cachedSettings.session.items.add(meaning);
                  String meaningLine = prefix + displayTarget;
                  meaning.addLine(meaningLine);
                  // Chinese to English: each target gets its own audio file, and a "##" line
                  // stores its file name in the meaning item right after the text.
                  if (this.dictionary.chineseToEnglish) {
                     String targetAudio = AppHelper.randomString(8) + ".mp3";
                     meaning.addLine("##" + targetAudio);
                     Dictionary.startDownload(this.dictionary, this.dictionary.wordSpelling, this.dictionary.secondaryForm, MiscHelper.appendTwo(new StringBuilder(), this.dictionary.audioDir, targetAudio), displayTarget);
                  }

                  StringBuilder synonyms = new StringBuilder();
                  JSONArray backTranslations = translation.optJSONArray("backTranslations");
                  if (backTranslations != null) {
                     // Both counters are zeroed for each translation that has a backTranslations
                     // array; pendingCounter then rises by one for each example request sent.
                     this.dictionary.pendingCounter = 0;
                     this.dictionary.pendingFlag = 0;

                     for(int backIndex = 0; backIndex < backTranslations.length(); ++backIndex) {
                        JSONObject backTranslation = backTranslations.optJSONObject(backIndex);
                        String normalizedText = backTranslation.optString("normalizedText");
                        // Any back-translation that differs from the source is added to the
                        // synonyms with a trailing ";", so "big" and "large" give "big;large;".
                        if (normalizedSource.equals(normalizedText)) {
                           // 回译与原词相同时请求例句
                           Dictionary owner = this.dictionary;
                           // The examples endpoint's language pair follows the lookup direction:
                           // zh-Hans to en, or en to zh-Hans.
                           String url = owner.chineseToEnglish ? "https://api.cognitive.microsofttranslator.com/dictionary/examples?api-version=3.0&from=zh-Hans&to=en" : "https://api.cognitive.microsofttranslator.com/dictionary/examples?api-version=3.0&from=en&to=zh-Hans";
                           String subscriptionKey = owner.subscriptionKey;
                           String subscriptionRegion = owner.subscriptionRegion;
                           // The headers declare a gzip-encoded JSON body and carry the
                           // Dictionary's subscription key and region.
                           HashMap headers = MiscHelper.mapOfPairs("Content-Encoding", "gzip", "Content-Type", "application/json");
                           headers.put("Ocp-Apim-Subscription-Key", subscriptionKey);
                           headers.put("Ocp-Apim-Subscription-Region", subscriptionRegion);
                           JSONArray body = new JSONArray();
                           JSONObject example = new JSONObject();

                           try {
                              // The body is a one-element array of {Text, Translation} that pairs
                              // the source with this target; a put failure is only logged, and the
                              // object is sent as it stands.
                              example.put("Text", normalizedText);
                              example.put("Translation", normalizedTarget);
                           } catch (JSONException e) {
                              e.printStackTrace();
                           }

                           body.put(example);
                           (new HttpRequestTask(url, headers, body.toString(), new ExampleResponseHandler(index, this.dictionary))).execute(new String[0]);
                           ++this.dictionary.pendingCounter;
                        } else {
                           synonyms.append(backTranslation.optString("displayText"));
                           synonyms.append(";");
                        }
                     }
                  }

                  // A synonym item is added only when the joined text is not blank.
                  if (synonyms.toString().trim().length() > 0) {
                     TextLineCollector synonymLine = new TextLineCollector("【近义词】", false);
                     synonymLine.kind = index;
                     MainApp.cachedSettings.session.items.add(synonymLine);
                     synonymLine.addLine(synonyms.toString());
                  }
               }

               // The session is shown once, after every translation has been processed.
               this.dictionary.showWord(MainApp.cachedSettings.session);
            } else if (this.dictionary.chineseToEnglish) {
               (new NetworkTask(this.dictionary.activity)).translatePicture(String.valueOf(104), this.dictionary.currentWord, "zh");
            } else {
               (new NetworkTask(this.dictionary.activity)).translatePicture(String.valueOf(104), this.dictionary.currentWord, "en");
            }
         } else if (this.dictionary.chineseToEnglish) {
            (new NetworkTask(this.dictionary.activity)).translatePicture(String.valueOf(104), this.dictionary.currentWord, "zh");
         } else {
            (new NetworkTask(this.dictionary.activity)).translatePicture(String.valueOf(104), this.dictionary.currentWord, "en");
         }
      }

   }

   @Override
   public void onComplete() {
      // As a completion callback it shows the shared session again, unless the Dictionary has been
      // destroyed.
      if (!this.dictionary.destroyed) {
         TranslationResult session = MainApp.cachedSettings.session;
         this.dictionary.showWord(session);
      }

   }

   @Override
   public void onBitmapReady(Bitmap bitmap) {
      // The bitmap is set without checking whether the Dictionary was destroyed.
      ImageView wordImage = this.dictionary.wordImage;
      wordImage.setImageBitmap(bitmap);
   }
}
