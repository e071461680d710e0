package app.device.status;

/**
 * Category of a {@link CombinedException}. ErrorResult decodes codes 0x100, 0x200 and 0x300 to the
 * first three constants and a bare ordinal to the constant itself, so the order matters.
 */
public enum ErrorCategory {
    API_ERROR,
    ADAPTER_ERROR,
    DATASOURCE_ERROR,
    /**
     * New constants belong after this one so existing ordinals and their decoded codes stay
     * unchanged.
     */
    MAX_CONNECTION_ATTEMPTS;
}
