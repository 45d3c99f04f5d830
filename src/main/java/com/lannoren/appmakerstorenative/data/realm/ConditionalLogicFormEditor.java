package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The conditional logic of one form editor field (fieldId): "show" or "hide" it when "any" or "all"
 * of its rules are met.
 */
public class ConditionalLogicFormEditor extends RealmObject {

    /**
     * Has no JSON name of its own; it is set through setFieldId from the key the logic is sent
     * under.
     */
    private long fieldId;
    @SerializedName("action_type")
    private String actionType;
    @SerializedName("logic_type")
    private String logicType;
    private RealmList<Rule> rules = new RealmList<>();

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public String getActionType() {
        return actionType;
    }

    public String getLogicType() {
        return logicType;
    }

    public RealmList<Rule> getRules() {
        // Never returns null. A null list gives a new, unmanaged empty list, so anything added to
        // it is not stored.
        return rules != null ? rules : new RealmList<Rule>();
    }

    /**
     * A rule: the field fieldId "is" (or "isnot") set to the option inputId.
     */
    public static class Rule extends RealmObject {

        @SerializedName("field_id")
        private long fieldId;
        private String operator;
        @SerializedName("input_id")
        private long inputId;

        public long getFieldId() {
            return fieldId;
        }

        public String getOperator() {
            return operator;
        }

        public long getInputId() {
            return inputId;
        }
    }
}
