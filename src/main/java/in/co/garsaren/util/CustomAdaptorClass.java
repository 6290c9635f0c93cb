package in.co.garsaren.util;

/**
 * Type of Datacard_recharge's operator adapter field, which is never assigned.
 */
public class CustomAdaptorClass {
}
