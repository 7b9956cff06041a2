/*
 * Gson model of one layer swap: from_position and to_position, plus an optional nested list of
 * further swaps.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A change of the logo layers' order: each entry of the position list is one swap of two
 * layers, applied in list order.
 */
public class LayerJson implements Serializable {
    @SerializedName("from_position")
    private Integer fromPosition;
    @SerializedName("to_position")
    private Integer toPosition;
    @SerializedName("layer_position_list")
    private ArrayList<LayerJson> layerPositionList;

    public Integer getFromPosition() {
        return fromPosition;
    }

    public void setFromPosition(Integer fromPosition) {
        this.fromPosition = fromPosition;
    }

    public Integer getToPosition() {
        return toPosition;
    }

    public void setToPosition(Integer toPosition) {
        this.toPosition = toPosition;
    }

    public ArrayList<LayerJson> getLayerPositionList() {
        return layerPositionList;
    }

    public void setLayerPositionList(ArrayList<LayerJson> layerPositionList) {
        this.layerPositionList = layerPositionList;
    }

    /**
     * Copies the list reference rather than the list, so both objects share one list afterwards
     * and a change made through either shows in both.
     */
    public void setAllValues(LayerJson other) {
        fromPosition = other.fromPosition;
        toPosition = other.toPosition;
        layerPositionList = other.layerPositionList;
    }
}
