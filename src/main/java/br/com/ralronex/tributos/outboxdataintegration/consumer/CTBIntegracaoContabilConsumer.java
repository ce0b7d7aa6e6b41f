package br.com.ralronex.tributos.outboxdataintegration.consumer;

/**
 * The receiving side of the accounting integration: the situations the accounting system reports
 * back for the financial lots and the patrimonial integrations. The integration services log under
 * this category, so one logger follows an integration from publication to its answer.
 */
public class CTBIntegracaoContabilConsumer {
}
