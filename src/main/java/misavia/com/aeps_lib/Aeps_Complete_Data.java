package misavia.com.aeps_lib;

import java.util.List;

/**
 * The "data" of a report reply.
 */
public class Aeps_Complete_Data {
    private List<Aeps_Report_Model> result;

    public List<Aeps_Report_Model> getResult() {
        return result;
    }
}
