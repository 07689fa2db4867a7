package io.veltetia.Model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_veltetia_Model_AppliedInsecticideRealmProxyInterface;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppliedInsecticide extends RealmObject implements Serializable, Jsonable<AppliedInsecticide>,
        io_veltetia_Model_AppliedInsecticideRealmProxyInterface {

    private int tradeId;
    private int ingredientId;
    private String tradeName;
    private String amountApplied;
    private String activeIngredient;

    public AppliedInsecticide() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public AppliedInsecticide(int tradeId, int ingrId, String tradeName,
                              String amount, String ingredient) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$tradeName(tradeName);
        realmSet$amountApplied(amount);
        realmSet$activeIngredient(ingredient);
        realmSet$tradeId(tradeId);
        realmSet$ingredientId(ingrId);
    }

    public String getTradeName() {
        return realmGet$tradeName();
    }

    public String getAmountApplied() {
        return realmGet$amountApplied();
    }

    public String getActiveIngredient() {
        return realmGet$activeIngredient();
    }

    @Override
    public AppliedInsecticide parseFromJsonObject(JSONObject jsonObject) throws JSONException {
        realmSet$tradeId(jsonObject.getInt("tradeId"));
        realmSet$ingredientId(jsonObject.getInt("ingredientId"));
        realmSet$tradeName(jsonObject.getString("tradeName"));
        realmSet$activeIngredient(jsonObject.getString("activeIngredient"));
        realmSet$amountApplied(jsonObject.getString("amountApplied"));
        return this;
    }

    @Override
    public String getJsonString() {
        return "{tradeName:" + JSONObject.quote(String.valueOf(realmGet$tradeName())) + ", activeIngredient:" + JSONObject.quote(String.valueOf(realmGet$activeIngredient())) +
                ", amountApplied:" + JSONObject.quote(String.valueOf(realmGet$amountApplied())) + ", tradeId:" + realmGet$tradeId() +
                ", ingredientId:" + realmGet$ingredientId() + "}";
    }

    @Override
    public String realmGet$activeIngredient() {
        return activeIngredient;
    }

    @Override
    public String realmGet$amountApplied() {
        return amountApplied;
    }

    @Override
    public int realmGet$ingredientId() {
        return ingredientId;
    }

    @Override
    public int realmGet$tradeId() {
        return tradeId;
    }

    @Override
    public String realmGet$tradeName() {
        return tradeName;
    }

    @Override
    public void realmSet$activeIngredient(String activeIngredient) {
        this.activeIngredient = activeIngredient;
    }

    @Override
    public void realmSet$amountApplied(String amountApplied) {
        this.amountApplied = amountApplied;
    }

    @Override
    public void realmSet$ingredientId(int ingredientId) {
        this.ingredientId = ingredientId;
    }

    @Override
    public void realmSet$tradeId(int tradeId) {
        this.tradeId = tradeId;
    }

    @Override
    public void realmSet$tradeName(String tradeName) {
        this.tradeName = tradeName;
    }
}
