/*
 * Holds one applied insecticide record as a Realm object that round-trips through JSON: trade and
 * ingredient ids, their names, and the applied amount as text. parseFromJsonObject reads the same
 * keys that getJsonString writes, so a string produced here can be parsed back.
 */
package io.veltetia.Model;

import io.realm.RealmObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppliedInsecticide extends RealmObject implements Serializable, Jsonable<AppliedInsecticide> {

    private int tradeId;
    private int ingredientId;
    private String tradeName;
    private String amountApplied;
    private String activeIngredient;

    public AppliedInsecticide() {
    }

    /**
     * Argument order differs from field order: the ids come first, then the trade name, the amount
     * and the ingredient.
     */
    public AppliedInsecticide(int tradeId, int ingrId, String tradeName,
                              String amount, String ingredient) {
        this.tradeName = tradeName;
        this.amountApplied = amount;
        this.activeIngredient = ingredient;
        this.tradeId = tradeId;
        this.ingredientId = ingrId;
    }

    public String getTradeName() {
        return tradeName;
    }

    public String getAmountApplied() {
        return amountApplied;
    }

    public String getActiveIngredient() {
        return activeIngredient;
    }

    @Override
    public AppliedInsecticide parseFromJsonObject(JSONObject jsonObject) throws JSONException {
        this.tradeId = jsonObject.getInt("tradeId");
        this.ingredientId = jsonObject.getInt("ingredientId");
        this.tradeName = jsonObject.getString("tradeName");
        this.activeIngredient = jsonObject.getString("activeIngredient");
        this.amountApplied = jsonObject.getString("amountApplied");
        return this;
    }

    @Override
    public String getJsonString() {
        // String.valueOf turns a null field into the text null, which quote then wraps. A null
        // trade name is written as tradeName:"null" and parses back as that text. The ids are
        // written as bare numbers.
        return "{tradeName:" + JSONObject.quote(String.valueOf(tradeName)) + ", activeIngredient:" + JSONObject.quote(String.valueOf(activeIngredient)) +
                ", amountApplied:" + JSONObject.quote(String.valueOf(amountApplied)) + ", tradeId:" + tradeId +
                ", ingredientId:" + ingredientId + "}";
    }
}
