/*
 * Plain holder for an operator's type, code and name, all Strings.
 */
package in.co.garsaren.network.model.rechargeBill;

/**
 * One operator row of OperatorList and electricity/GetOperator; lists show its name.
 */
public class OperatorListModel {
    /**
     * The field names keep their capitals, so with a default Gson the JSON keys must be spelled
     * OperatorType, OperatorCode and OperatorName to fill them.
     */
    private String OperatorType;
    private String OperatorCode;
    private String OperatorName;

    public String getOperatorType() {
        return OperatorType;
    }

    public void setOperatorType(String operatorType) {
        OperatorType = operatorType;
    }

    public String getOperatorCode() {
        return OperatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        OperatorCode = operatorCode;
    }

    public String getOperatorName() {
        return OperatorName;
    }

    public void setOperatorName(String operatorName) {
        OperatorName = operatorName;
    }

    /**
     * Returns null when no name was set.
     */
    @Override
    public String toString() {
        return OperatorName;
    }
}
