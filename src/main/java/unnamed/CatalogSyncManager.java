/*
 * Keeps a local content provider's catalog and sample-json tables in step with a remote API. It
 * does this through a chain of Volley requests, where each request is queued from the callback of
 * the one before it. The chain shares pageNumber, categories, samples and categoryIndex, which the
 * callbacks read and change between requests. Every request carries a bearer token from
 * BillingManager. When that token is empty, guestLogin fetches a new one and then resumes the same
 * step. When a 401 error carries a token in its cause, the step is sent again. Image loads mark
 * sample rows as cached when they finish. loadOfflineCategories is separate from the chain and
 * seeds catalog rows from a bundled asset.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.core.database.providers.BusinessCardContentProvider;
import com.funnymemecreator.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the catalog sync as a chain of Volley callbacks. startSyncStep(1) runs deleted catalogs,
 * then step 0 (deleted jsons and pending images), then step 2 (categories), then fetchSamplePage,
 * then syncCatalogSamples for each stored catalog.
 * Each step is queued from the previous step's callback, and a step that stops without calling the
 * next one ends the chain.
 */
public final class CatalogSyncManager {
  /**
   * Set only in the constructor. Every callback checks it for null before it touches the database
   * or queues the next step.
   */
  Context context;
  ImageLoader imageLoader;
  JsonDataStore jsonStore;
  CatalogStore catalogStore;
  DatabaseUtil recordChecker;

  /**
   * Page number of the current catalog's sample request. It starts at 1, goes up while the server
   * reports another page, and is set back to 1 once a catalog is saved. fetchSamplePage also sends
   * whatever page is current.
   */
  int pageNumber = 1;
  /**
   * Snapshot of every stored catalog row, taken after the category sync. syncCatalogSamples walks
   * it by categoryIndex.
   */
  ArrayList<Category> categories = new ArrayList<>();
  /**
   * Collects the samples of one catalog across all its pages until they are written. It is cleared
   * whenever syncCatalogSamples starts a catalog at page 1.
   */
  ArrayList<Sample> samples = new ArrayList<>();
  /**
   * Position in categories of the catalog being synced. It is only ever incremented, so a later
   * run on the same instance carries on from where the last run stopped.
   */
  int categoryIndex=0;

  /**
   * All stores and the image loader are built from the same context, so they share its lifetime.
   */
  public CatalogSyncManager(Context context) {
    this.context = context;
    this.jsonStore = new JsonDataStore(context);
    this.catalogStore = new CatalogStore(context);
    this.recordChecker = new DatabaseUtil(context);
    this.imageLoader = new GlideImageLoader(context);
  }

  /*--Runs the sync request belonging to the given step--*/
  public final void startSyncStep(int step) {
    // These step codes differ from guestLogin's resume codes: startSyncStep(2) runs
    // syncCategories, while guestLogin(2) runs syncDeletedJsons. Any other value does nothing.
    switch (step) {
      case 0:
        // Step 0 queues the deleted-json request and starts the image downloads at once; the
        // downloads do not wait for the request.
        syncDeletedJsons();
        downloadPendingImages();
        break;
      case 1:
        syncDeletedCatalogs();
        break;
      case 2:
        syncCategories();
        break;
    }
  }

  /**
   * Sends every locally stored json id to the server. The reply lists the ids to remove locally,
   * and then the chain moves on to the category sync.
   */
  final void syncDeletedJsons() {
    try {
      String token = BillingManager.getInstance().getSessionToken();
      // Resume code 2 makes guestLogin call this method again once a token has been obtained.
      if (token == null || token.length() == 0) {
        guestLogin(2);
        return;
      }
      //---create Request ----
      SyncRequest request = new SyncRequest();

      //get all json ids from local database
      ArrayList<Integer> list = new ArrayList<>();
      // The ids are collected oldest first by updated_time, and that order is kept in the request
      // body.
      Cursor cursor = this.jsonStore.contentResolver.query(BusinessCardContentProvider.SAMPLE_JSON_URI, null, null, null, "updated_time ASC");
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          do {
            list.add(cursor.getInt(cursor.getColumnIndex("json_id")));
          } while (cursor.moveToNext());
        }
        cursor.close();
      }
      request.setJsonIdList(list);
      String json = new Gson().toJson(request, SyncRequest.class);

      Map<String, String> headers = new HashMap<>();
      headers.put("Authorization", "Bearer " + token);

      // On success, rows named in the response are deleted and startSyncStep(2) follows. Errors
      // are routed by HTTP code further down.
      ApiRequest<DeleteListResponse> deleteRequest = new ApiRequest<>(ApiUrls.DELETE_JSON_URL, json, DeleteListResponse.class, headers, new Response.Listener<DeleteListResponse>() {
        @Override
        public void onResponse(DeleteListResponse deleteListResponse) {
          new StringBuilder("Data:").append(deleteListResponse.getData());
          if (context != null) {
            if (deleteListResponse.getData() != null) {
              //do db update here
              if (deleteListResponse.getData() != null && deleteListResponse.getData().deleteJsonIds != null && deleteListResponse.getData().deleteJsonIds.size() > 0) {
                for (Integer id : deleteListResponse.getData().deleteJsonIds) {
                  if (recordChecker != null && jsonStore != null) {
                    // Ids that the server lists but that are not stored locally are skipped
                    // without a query.
                    if (recordChecker.exists(BusinessCardContentProvider.SAMPLE_JSON_URI, "json_id", Long.valueOf(id.intValue()))) {
                      // The id is an Integer, so the concatenated selection holds only a number.
                      jsonStore.contentResolver.delete(BusinessCardContentProvider.SAMPLE_JSON_URI, "json_id = " + id, null);
                    } else {
                    }
                  }
                }
              }
            }
            // Reached whether or not the response had data, but only while context is non-null.
            startSyncStep(2);
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
          if (context != null) {
            if (volleyError instanceof ApiError) {
              ApiError error = (ApiError) volleyError;
              // 401 with a new token saves it and repeats this request. 401 without a token queues
              // nothing, so the chain ends. 400 logs in as a guest and resumes here. Any other
              // code moves on to step 2.
              switch (error.getCode()) {
                case 401:
                  String newToken = error.getErrCause();
                  if (newToken != null && !newToken.isEmpty()) {
                    //update session;
                    BillingManager.getInstance().setSessionToken(newToken);
                    //process the request again.
                    syncDeletedJsons();
                  }
                  break;
                case 400:
                  guestLogin(2);
                  break;
                default:
                  startSyncStep(2);
              }
            } else {
              // Errors that are not ApiError, such as timeouts, are logged, and the chain still
              // continues to step 2.
              ErrorLogger.log(volleyError);
              startSyncStep(2);
            }
          }
        }
      });
      deleteRequest.setShouldCache(false);
      // The timeout is REQUEST_TIMEOUT milliseconds. The 0 means no retries, and the multiplier 1f
      // means no backoff. Every request in this class uses the same policy.
      deleteRequest.setRetryPolicy(new DefaultRetryPolicy(ApiUrls.REQUEST_TIMEOUT, 0, 1f));
      // Requests go to the shared singleton queue, so callbacks arrive on Volley's delivery
      // thread.
      VolleyQueue.getInstance(context).add(deleteRequest);
    } catch (Throwable t) {
      // Any exception while building the request prints a trace and queues nothing, which ends the
      // chain.
      t.printStackTrace();
    }
  }

  /**
   * Same pattern as syncDeletedJsons, applied to catalog rows: it sends the stored catalog ids,
   * deletes those the server returns, then runs step 0. guestLogin code 3 resumes this method.
   */
  final void syncDeletedCatalogs() {
    try {
      String token = BillingManager.getInstance().getSessionToken();
      if (token == null || token.length() == 0) {
        guestLogin(3);
        return;
      }
      //---create Request ----
      SyncRequest request = new SyncRequest();

      //get all catalog ids from local database
      ArrayList<Integer> list = new ArrayList<>();
      Cursor cursor = this.catalogStore.contentResolver.query(BusinessCardContentProvider.CATALOG_SYNC_URI, null, null, null, "updated_time ASC");
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          do {
            list.add(cursor.getInt(cursor.getColumnIndex("sync_catalog_id")));
          } while (cursor.moveToNext());
        }
        cursor.close();
      }
      request.setCatalogIdList(list);
      // The sub-category id comes from a string resource. A non-numeric value throws
      // NumberFormatException, which the outer catch swallows, ending the chain.
      request.setSubCategoryId(Integer.valueOf(context.getString(R.string.sticker_sub_cat_id)));

      String json = new Gson().toJson(request, SyncRequest.class);
      Map<String, String> headers = new HashMap<>();
      headers.put("Authorization", "Bearer " + token);

      ApiRequest<DeleteListResponse> deleteRequest = new ApiRequest<>(ApiUrls.DELETE_CATALOG_URL, json, DeleteListResponse.class, headers, new Response.Listener<DeleteListResponse>() {
        @Override
        public void onResponse(DeleteListResponse deleteListResponse) {
          new StringBuilder("Data:").append(deleteListResponse.getData());

          if (context != null) {
            if (deleteListResponse.getData() != null) {
              //do db update here
              if (deleteListResponse.getData() != null && deleteListResponse.getData().deleteCatalogIds != null && deleteListResponse.getData().deleteCatalogIds.size() > 0) {
                for (Integer id : deleteListResponse.getData().deleteCatalogIds) {
                  if (recordChecker != null && catalogStore != null) {
                    // Deletion is keyed by sync_catalog_id, so it only removes catalog rows
                    // already present locally.
                    if (recordChecker.exists(BusinessCardContentProvider.CATALOG_SYNC_URI, "sync_catalog_id", Long.valueOf(id.intValue()))) {
                      catalogStore.contentResolver.delete(BusinessCardContentProvider.CATALOG_SYNC_URI, "sync_catalog_id = " + id, null);
                    } else {
                    }
                  }
                }
              }
            }
            // Continues to step 0, which runs the deleted-json sync and the pending image
            // downloads.
            startSyncStep(0);
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
          if (context != null) {
            if (volleyError instanceof ApiError) {
              ApiError error = (ApiError) volleyError;
              // Same routing as the json sync: 401 retries with a new token, 400 logs in as a
              // guest, and other codes still continue to step 0.
              switch (error.getCode()) {
                case 401:
                  String newToken = error.getErrCause();
                  if (newToken != null && !newToken.isEmpty()) {
                    //update session;
                    BillingManager.getInstance().setSessionToken(newToken);
                    //process the request again.
                    syncDeletedCatalogs();
                  }
                  break;
                case 400:
                  guestLogin(3);
                  break;
                default:
                  startSyncStep(0);
                  break;
              }
            } else {
              ErrorLogger.log(volleyError);
              startSyncStep(0);
            }
          }
        }
      });
      deleteRequest.setShouldCache(false);
      deleteRequest.setRetryPolicy(new DefaultRetryPolicy(ApiUrls.REQUEST_TIMEOUT, 0, 1f));
      VolleyQueue.getInstance(context).add(deleteRequest);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Asks for categories changed since BillingManager's last sync time. It saves the featured ones,
   * reloads the full stored list into categories, and then calls fetchSamplePage. guestLogin code
   * 0 resumes here.
   */
  final void syncCategories() {
    try {
      String token = BillingManager.getInstance().getSessionToken();

      if (token == null || token.length() == 0) {
        guestLogin(0);
        return;
      }
      //---create Request JSon---------
      SampleRequest request = new SampleRequest();
      request.setSubCategoryId(Integer.valueOf(context.getString(R.string.sticker_sub_cat_id)));
      request.setLastSyncTime(BillingManager.getInstance().getLastSyncTime());
      String json = new Gson().toJson(request, SampleRequest.class);
      Map<String, String> headers = new HashMap<>();
      headers.put("Authorization", "Bearer " + token);

      ApiRequest<CategoryListResponse> categoryRequest = new ApiRequest<>(ApiUrls.CATEGORY_LIST_URL, json, CategoryListResponse.class, headers, new Response.Listener<CategoryListResponse>() {
        @Override
        public void onResponse(CategoryListResponse response) {
          if (context != null) {
            // A response without a category list skips the database work and the saving of the
            // sync time, but fetchSamplePage still runs.
            if (response != null && response.getData() != null && response.getData().getCategoryList() != null) {
              //do db update here
              if (response.getData().getCategoryList().size() > 0) {

                for (Category c : response.getData().getCategoryList()) {
                  /*Only featured catalogs are stored.*/
                  if (c.getIsFeatured() == 1) {
                    if (recordChecker != null && catalogStore != null) {
                      // Upsert keyed on catalog id: an existing row is updated and a new one is
                      // inserted.
                      if (recordChecker.exists(BusinessCardContentProvider.CATALOG_SYNC_URI, "sync_catalog_id", Long.valueOf(c.getCatalogId().intValue()))) {
                        catalogStore.update(c);
                      } else {
                        catalogStore.insert(c);
                      }
                    }

                  }
                }
              }
              // categories is refilled from the whole catalog table, not from this response. That
              // way catalogs that are unchanged or were inserted offline are also visited by
              // syncCatalogSamples.
              categories.clear();
              categories.addAll(getAllCategory());
              BillingManager sessionManager = BillingManager.getInstance();
              String lastSyncTime = response.getData().getLastSyncTime();
              // The server's sync time is saved under "category_last_sync". commit() writes it
              // synchronously before the chain moves on.
              sessionManager.editor.putString("category_last_sync", lastSyncTime);
              sessionManager.editor.commit();
            }
            fetchSamplePage();
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
          if (context != null) {
            if (volleyError instanceof ApiError) {
              ApiError error = (ApiError) volleyError;
              // Only 401 and 400 are handled. Any other code, and any error that is not an
              // ApiError, queues no next step, so the chain stops here.
              switch (error.getCode()) {
                case 401:
                  String newToken = error.getErrCause();
                  if (newToken != null && !newToken.isEmpty()) {
                    //update session;
                    BillingManager.getInstance().setSessionToken(newToken);
                    //process the request again.
                    syncCategories();
                  }
                  break;
                case 400:
                  guestLogin(0);
                  break;
              }
            } else {
              ErrorLogger.log(volleyError);
            }
          }
        }
      });
      categoryRequest.setShouldCache(false);
      categoryRequest.setRetryPolicy(new DefaultRetryPolicy(ApiUrls.REQUEST_TIMEOUT, 0, 1f));
      VolleyQueue.getInstance(context).add(categoryRequest);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Returns a new list; it is empty when catalogStore is null.
   */
  private ArrayList<Category> getAllCategory() {
    ArrayList<Category> list = new ArrayList<>();
    if (catalogStore != null) {
      list.clear();
      list.addAll(catalogStore.getAll());
    }
    return list;
  }

  /*--Send Guest Login Request Call--*/
  final void guestLogin(final int nextStep) {
    try {
      // Sent with an empty JSON body and no headers, because there is no token to send yet.
      ApiRequest<GuestLoginResponse> apiRequest = new ApiRequest<>(AppConstants.GUEST_LOGIN_URL, "{}", GuestLoginResponse.class, null, new Response.Listener<GuestLoginResponse>() {
        @Override
        public void onResponse(GuestLoginResponse response) {
          String sessionToken = response.getResponse().getSessionToken();
          // If the returned token is empty, nothing is resumed and the chain ends.
          if (sessionToken != null && sessionToken.length() > 0) {
            BillingManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
            switch (nextStep) {
              case 0:
                syncCategories();
                break;
              case 1:
                syncCatalogSamples();
                break;
              case 2:
                syncDeletedJsons();
                break;
              case 3:
                syncDeletedCatalogs();
                break;
              case 4:
                fetchSamplePage();
                break;
            }
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
          // A failed login is only logged, so the step that asked for it is dropped.
          if (context != null)
            ErrorLogger.log(volleyError);
        }
      });

      // Without a context there is no queue to add to, so the request is built but never sent.
      if (context != null) {
        apiRequest.setShouldCache(false);
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(ApiUrls.REQUEST_TIMEOUT, 0, 1f));
        VolleyQueue.getInstance(context).add(apiRequest);
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Fetches one page of 20 samples with catalog id 0 and sync time "0", using the shared
   * pageNumber. New samples are added to samples and their images are preloaded, and then
   * syncCatalogSamples runs. guestLogin code 4 resumes here.
   */
  private void fetchSamplePage() {
    try {
      String token = BillingManager.getInstance().getSessionToken();
      if (token == null || token.length() == 0) {
        guestLogin(4);
        return;
      }
      //---create Request JSon---------
      SampleRequest request = new SampleRequest();
      request.setPage(pageNumber);
      request.setCatalogId(0);
      request.setItemCount(20);
      request.setSubCategoryId(Integer.valueOf(context.getString(R.string.sticker_sub_cat_id)));
      request.setLastSyncTime("0");

      String json = new Gson().toJson(request, SampleRequest.class);

      Map<String, String> headers = new HashMap<>();
      headers.put("Authorization", "Bearer " + token);

      ApiRequest<SampleListResponse> sampleRequest = new ApiRequest<>(AppConstants.GET_ALL_SAMPLES_URL, json, SampleListResponse.class, headers, new Response.Listener<SampleListResponse>() {
        @Override
        public void onResponse(SampleListResponse response) {
          if (context != null) {
            if (response != null && response.getData() != null && response.getData().getData() != null) {
              if (response.getData().getData().size() > 0) {

                // Only samples whose jsonId is not already in samples are added, so a repeated
                // page does not duplicate entries.
                ArrayList<Sample> newSamples = filterNewSamples(response.getData().getData());
                if (samples != null) {
                  if (newSamples.size() > 0) {
                    samples.addAll(newSamples);

                    //Preload the sample images
                    for (final Sample s : samples) {
                      if (imageLoader == null)
                        imageLoader = new GlideImageLoader(context);
                      imageLoader.loadImage(s.sampleImage, new ImageLoadCallback<Drawable>() {
                        @Override
                        public boolean onLoadFailed() {
                          return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable o) {
                          return false;
                        }
                      }, new SimpleTarget() {
                        @Override
                        public void onResourceReady(@NonNull Object o, @Nullable Transition imageResult) {

                        }
                      }, Priority.IMMEDIATE);
                    }
                  }
                }
              }
            }
            // Then each stored catalog's samples are synced into the provider.
            syncCatalogSamples();
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
          if (context != null) {
            if (volleyError instanceof ApiError) {
              ApiError error = (ApiError) volleyError;

              // Only 400 and 401 are handled. Other codes and non-API errors end the chain without
              // syncing catalog samples.
              switch (error.getCode()) {
                case 400:
                  guestLogin(4);
                  break;
                case 401:
                  String newToken = error.getErrCause();
                  if (newToken != null && !newToken.isEmpty()) {
                    //update session;
                    BillingManager.getInstance().setSessionToken(newToken);
                    //process the request again.
                    fetchSamplePage();
                  }
                  break;
              }
            } else {
              ErrorLogger.log(volleyError);
            }
          }
        }
      });
      // The api name and the request body are also attached as request params alongside the JSON
      // body.
      sampleRequest.addParam("api_name", AppConstants.GET_ALL_SAMPLES_URL);
      sampleRequest.addParam("request_json", json);
      sampleRequest.setShouldCache(true);
      // This request is cacheable, but its cached entry is soft-expired first (fullExpire false),
      // so Volley goes back to the network instead of treating the cached copy as fresh.
      VolleyQueue.getInstance(context).getRequestQueue().getCache().invalidate(sampleRequest.getCacheKey(), false);
      sampleRequest.setRetryPolicy(new DefaultRetryPolicy(ApiUrls.REQUEST_TIMEOUT, 0, 1f));
      VolleyQueue.getInstance(context).add(sampleRequest);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Returns the entries of data whose jsonId matches nothing in samples. For example, if samples
   * holds ids 5 and 7 and data holds 7 and 9, the result is [9].
   */
  private ArrayList<Sample> filterNewSamples(ArrayList<Sample> data) {
    ArrayList<Sample> tempList = new ArrayList<>();
    // When samples is empty, data is copied whole without any check, including repeats inside data
    // itself.
    if (samples.size() == 0) {
      tempList.clear();
      tempList.addAll(data);
    } else if (data != null && data.size() != 0) {
      for (Sample sample : data) {
        boolean duplicate = false;
        int jsonId = sample.jsonId;
        for (Sample s : samples) {
          if (s != null) {
            // jsonId has been unboxed to an int, so this compares values, not references.
            if (s.jsonId == jsonId) {
              duplicate = true;
            }
          }
        }
        if (!duplicate) {
          tempList.add(sample);
        }
      }
    }
    return tempList;
  }

  /**
   * Walks categories one catalog at a time. It requests pages of 100 samples from the catalog's
   * own last sync time, collects them across pages, upserts them, records the new sync time, and
   * then moves to the next index. The walk ends when the index passes the end of the list.
   */
  private void syncCatalogSamples() {
    try {
      String token = BillingManager.getInstance().getSessionToken();

      if (token == null || token.length() == 0) {
        guestLogin(1);
        return;
      }
      //get the catalog number
      int catalogId = 0;
      // For example, with 3 categories and categoryIndex 3, catalogId stays 0 and the method
      // returns, which ends the chain. A stored catalog whose id is 0 also stops the walk partway
      // through the list.
      if (categories.size() > categoryIndex) {
        catalogId = categories.get(categoryIndex).getCatalogId();
      }
      if (catalogId == 0) {
        return;
      }
      // Page 1 means a new catalog, so the samples left from the previous catalog or from
      // fetchSamplePage are dropped.
      if (pageNumber == 1)
        samples.clear();

      //---create Request JSon---------

      SampleRequest request = new SampleRequest();
      request.setPage(pageNumber);
      request.setCatalogId(catalogId);
      request.setItemCount(100);
      request.setSubCategoryId(Integer.valueOf(context.getString(R.string.sticker_sub_cat_id)));

      //read the last sync time stored for this catalog
      String lastSyncTime;
      // Takes the newest last_sync_time stored for this catalog. A missing row or a blank value
      // falls back to "0".
      Cursor syncCursor = catalogStore.contentResolver.query(BusinessCardContentProvider.CATALOG_SYNC_URI, new String[]{"last_sync_time"}, "sync_catalog_id =?", new String[]{String.valueOf(catalogId)}, "last_sync_time DESC LIMIT 1");
      if (syncCursor != null && syncCursor.getCount() > 0) {
        syncCursor.moveToFirst();
        String storedTime = syncCursor.getString(syncCursor.getColumnIndex("last_sync_time"));
        syncCursor.close();
        if (storedTime == null || storedTime.trim().length() == 0) {
          lastSyncTime = "0";
        } else {
          lastSyncTime = storedTime.trim();
        }
      } else {
        if (syncCursor != null) {
          syncCursor.close();
        }
        lastSyncTime = "0";
      }

      request.setLastSyncTime(lastSyncTime);

      String json = new Gson().toJson(request, SampleRequest.class);
      Map<String, String> headers = new HashMap<>();
      headers.put("Authorization", "Bearer " + token);

      // The callback needs the id as a final local, because categoryIndex may differ by the time
      // it is read.
      final int finalCatalogId = catalogId;
      ApiRequest<SampleListResponse> sampleRequest = new ApiRequest<>(AppConstants.GET_ALL_SAMPLES_URL, json, SampleListResponse.class, headers, new Response.Listener<SampleListResponse>() {
        @Override
        public void onResponse(SampleListResponse response) {

          if (context != null) {
            // If the response has no data, nothing is saved, the index does not advance and no
            // request follows, so the chain stops on this catalog.
            if (response != null && response.getData() != null && response.getData().getData() != null) {
              //do db update here
              if (response.getData().getData().size() > 0) {
                if (samples != null) {
                  samples.addAll(response.getData().getData());
                }
              }

              // recursive call
              if (response.getData().getIsNextPage() != null && response.getData().getIsNextPage() == true) {
                pageNumber++;
                syncCatalogSamples();
              } else {
                //...SAVE DATA IN DB and then reset the page number and dataList until next call
                //Save the catalog id locally for all samples received in response
                if (samples != null) {
                  // Each sample is tagged with the catalog that was requested, whatever catalog id
                  // the server sent.
                  for (Sample sample : samples) {
                    sample.catalogId = finalCatalogId;
                    if (recordChecker != null && jsonStore != null) {
                      // Upsert keyed on json_id. Both branches write the same columns, including a
                      // fresh created_time.
                      if (recordChecker.exists(BusinessCardContentProvider.SAMPLE_JSON_URI, "json_id", Long.valueOf(sample.jsonId.intValue()))) {
                        ContentValues values = new ContentValues();
                        values.put("catalog_id", sample.catalogId);
                        values.put("catalog_name", sample.catalogName);
                        values.put("sample_image", sample.sampleImage);
                        values.put("is_cache", sample.isCache);
                        values.put("is_featured", sample.isFeatured);
                        values.put("is_free", sample.isFree);
                        values.put("json_id", sample.jsonId);
                        // A missing jsonData is stored as an empty string rather than null.
                        values.put("json_data", sample.jsonData == null ? "" : sample.jsonData.toString());
                        values.put("updated_time", sample.updatedTime);
                        values.put("created_time", DatabaseUtil.getCurrentDateTime());
                        jsonStore.contentResolver.update(BusinessCardContentProvider.SAMPLE_JSON_URI, values, "json_id =?", new String[]{String.valueOf(sample.jsonId)});
                        jsonStore.contentResolver.notifyChange(BusinessCardContentProvider.SAMPLE_JSON_URI, null);
                      } else {
                        // The insert has its own try, so one failing row does not stop the loop
                        // over the remaining samples.
                        try{
                          ContentValues values = new ContentValues();
                          values.put("catalog_id", sample.catalogId);
                          values.put("catalog_name", sample.catalogName);
                          values.put("sample_image", sample.sampleImage);
                          values.put("is_cache", sample.isCache);
                          values.put("is_featured", sample.isFeatured);
                          values.put("is_free", sample.isFree);
                          values.put("json_id", sample.jsonId);
                          values.put("json_data", sample.jsonData == null ? "" : sample.jsonData.toString());
                          values.put("updated_time", sample.updatedTime);
                          values.put("created_time", DatabaseUtil.getCurrentDateTime());
                          Uri uri = jsonStore.contentResolver.insert(BusinessCardContentProvider.SAMPLE_JSON_URI, values);
                          jsonStore.contentResolver.notifyChange(uri, null);
                        }
                        catch (Throwable t){
                          t.printStackTrace();
                        }
                      }

                      // download and cache the sample image
                      downloadSampleImage(sample.sampleImage, sample.jsonId);
                    }
                  }
                }

                // Reset before the next catalog, so the next call starts at page 1 and clears
                // samples.
                pageNumber = 1;
                //--- Save Catalog Sync Timestamp In Db
                Cursor catalogCursor = catalogStore.contentResolver.query(BusinessCardContentProvider.CATALOG_SYNC_URI, new String[]{"sync_catalog_id"}, "sync_catalog_id = ?", new String[]{String.valueOf(finalCatalogId)}, null);
                Boolean catalogExist;
                if (catalogCursor != null && catalogCursor.getCount() > 0) {
                  catalogCursor.close();
                  catalogExist = Boolean.TRUE;
                } else {
                  if (catalogCursor != null) {
                    catalogCursor.close();
                  }
                  catalogExist = Boolean.FALSE;
                }

                if (catalogExist) {
                  String syncTime = response.getData().getLastSyncTime();
                  // A blank server sync time is saved as "0", so the next run asks for everything
                  // again.
                  if (syncTime == null || syncTime.length() == 0) {
                    syncTime = "0";
                  }
                  ContentValues values = new ContentValues();
                  values.put("last_sync_time", syncTime);
                  catalogStore.contentResolver.update(BusinessCardContentProvider.CATALOG_SYNC_URI, values, "sync_catalog_id =?", new String[]{String.valueOf(finalCatalogId)}); //Update
                } else {
                  String syncTime = response.getData().getLastSyncTime();
                  if (syncTime == null || syncTime.length() == 0) {
                    syncTime = "0";
                  }
                  // The name comes from the snapshot entry at categoryIndex, or is an empty string
                  // if the index is out of range.
                  String catalogName = categories.size() > categoryIndex ? categories.get(categoryIndex).getName() : "";
                  ContentValues values = new ContentValues();
                  values.put("last_sync_time", syncTime);
                  values.put("sync_catalog_id", finalCatalogId);
                  values.put("sync_catalog_name", catalogName);
                  values.put("created_at", DatabaseUtil.getCurrentDateTime());
                  Uri uri = catalogStore.contentResolver.insert(BusinessCardContentProvider.CATALOG_SYNC_URI, values); //Insert
                }
                // Advancing and recursing is how the walk continues. The last catalog's call finds
                // no id and returns.
                categoryIndex++;
                syncCatalogSamples();
              }

            }
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
          if (context != null) {
            if (volleyError instanceof ApiError) {
              ApiError error = (ApiError) volleyError;

              // Only 401 and 400 are handled. Other failures stop the walk at the current catalog,
              // leaving pageNumber and samples as they were.
              switch (error.getCode()) {
                case 401:
                  String newToken = error.getErrCause();
                  if (newToken != null && !newToken.isEmpty()) {
                    //update session;
                    BillingManager.getInstance().setSessionToken(newToken);
                    //process the request again.
                    syncCatalogSamples();
                  }
                  break;
                case 400:
                  guestLogin(1);
                  break;
              }
            } else {
              ErrorLogger.log(volleyError);
            }
          }
        }
      });
      sampleRequest.setShouldCache(false);
      sampleRequest.setRetryPolicy(new DefaultRetryPolicy(ApiUrls.REQUEST_TIMEOUT, 0, 1f));
      VolleyQueue.getInstance(context).add(sampleRequest);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Starts an image download for every sample returned by jsonStore.getAll(). It runs alongside
   * syncDeletedJsons and does not wait for it.
   */
  private void downloadPendingImages() {
    ArrayList<Sample> storedSamples = new ArrayList<>();
    if (jsonStore != null) {
      storedSamples = jsonStore.getAll();
      for (final Sample s : storedSamples) {
        // download and cache the sample image
        downloadSampleImage(s.sampleImage, s.jsonId);
      }
    }
  }

  /**
   * Loads the image at LOW priority. When the target receives the resource, jsonStore.update gets
   * a Sample holding only the url, jsonId and isCache 1; failures are ignored.
   */
  final void downloadSampleImage(final String imageUrl, final int jsonId) {
    try {
      // The loader is recreated if it has been cleared, so every download path uses a loader tied
      // to this context.
      if (imageLoader == null)
        imageLoader = new GlideImageLoader(context);

      imageLoader.loadImage(imageUrl, new ImageLoadCallback<Drawable>() {
        @Override
        public boolean onLoadFailed() {
          return false;
        }

        @Override
        public boolean onResourceReady(Drawable o) {
          return false;
        }

      }, new SimpleTarget() {
        @Override
        public void onResourceReady(@NonNull Object o, @Nullable Transition imageResult) {
          try {
            Sample sample = new Sample();
            sample.sampleImage = imageUrl;
            sample.isCache = 1;
            sample.jsonId = jsonId;
            if (jsonStore != null) {
              jsonStore.update(sample);
            }
          } catch (Throwable t) {
            t.printStackTrace();
          }
        }
      }, Priority.LOW);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Reads the bundled "category.json", parses it with Gson, and upserts one catalog row per listed
   * sample, keyed on its catalog id. Samples that share a catalog id write the same row, so the
   * last one wins.
   */
  public final void loadOfflineCategories() {
    ArrayList<Sample> tempList = new ArrayList<>();
    String jsonString = AssetReader.read(context, "category.json");
    OfflineCatalog offlineCatalog = new Gson().fromJson(jsonString, OfflineCatalog.class);
    tempList.addAll(offlineCatalog.data.samples);

    Gson gson = new Gson();
    for (Sample sample : tempList) {
      // For Offline Catalogs
      if (recordChecker != null && catalogStore != null) {
        // The sample's image list is wrapped in ImageList and serialized to JSON. That JSON is
        // what the catalog row keeps as offline_json.
        ImageList imageListObj = new ImageList();
        imageListObj.setImageList(sample.imageList);
        String imageListJson = gson.toJson(imageListObj);

        // For an existing row, only the name, offline_json and is_offline columns change, so its
        // last_sync_time is kept.
        if (recordChecker.exists(BusinessCardContentProvider.CATALOG_SYNC_URI, "sync_catalog_id", Long.valueOf(sample.catalogId.intValue()))) {
          CatalogStore store = this.catalogStore;
          Category category = new Category(sample.catalogId, sample.catalogName, 1, imageListJson);
          ContentResolver resolver = store.contentResolver;
          Uri catalogUri = BusinessCardContentProvider.CATALOG_SYNC_URI;
          ContentValues values = new ContentValues();
          values.put("sync_catalog_name", category.getName());
          values.put("offline_json", category.getOffline_json());
          values.put("is_offline", category.getIs_offline());
          resolver.update(catalogUri, values, "sync_catalog_id =?", new String[]{String.valueOf(category.getCatalogId())});
          store.contentResolver.notifyChange(BusinessCardContentProvider.CATALOG_SYNC_URI, null);
        } else {
          // A new catalog is inserted through catalogStore with the same values that the update
          // branch would write.
          catalogStore.insert(new Category(sample.catalogId, sample.catalogName, 1, imageListJson));
        }
      }
    }
  }
}
