package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A page of the sample list. Its one list of cards is read both as CardJson (the list screens)
 * and as Sample, with the whole card as its JSON (the catalog sync).
 */
public class SampleListResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    @JsonAdapter(DataDeserializer.class)
    public static class Data {
        public Boolean isNextPage;
        public ArrayList<CardJson> sampleList;
        private ArrayList<Sample> samples;
        private String lastSyncTime;

        public ArrayList<Sample> getData() {
            return samples;
        }

        public Boolean getIsNextPage() {
            return isNextPage;
        }

        public String getLastSyncTime() {
            return lastSyncTime;
        }
    }

    static class DataDeserializer implements JsonDeserializer<Data> {
        @Override
        public Data deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            Data data = new Data();
            data.isNextPage = context.deserialize(object.get("isNextPage"), Boolean.class);
            data.lastSyncTime = context.deserialize(object.get("lastSyncTime"), String.class);
            JsonElement list = object.get("sampleList");
            if (list != null && list.isJsonArray()) {
                data.sampleList = context.deserialize(list, new TypeToken<ArrayList<CardJson>>() {
                }.getType());
                data.samples = new ArrayList<>();
                for (JsonElement card : list.getAsJsonArray()) {
                    Sample sample = context.deserialize(card, Sample.class);
                    sample.jsonData = card.getAsJsonObject();
                    data.samples.add(sample);
                }
            }
            return data;
        }
    }
}
