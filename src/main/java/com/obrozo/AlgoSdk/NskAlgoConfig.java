package com.obrozo.AlgoSdk;

/**
 * Settings of one algorithm, handed to the native NskAlgoSdk.NskAlgoSetConfig.
 */
public class NskAlgoConfig {
}
