package in.co.garsaren.network.model.aeps;

import in.co.garsaren.network.model.MainResponse;

/**
 * Reply of getAepsAccessKeys.
 */
public class AepsResponse extends MainResponse {
}
