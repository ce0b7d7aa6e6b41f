package br.com.ralronex.tributos.ws.soap.client;

import org.springframework.ws.client.core.support.WebServiceGatewaySupport;

/**
 * SOAP client of the bank's boleto maintenance service; SoapClientConfiguration sets its address
 * and marshaller.
 */
public class ManutencaoBancariaCEFClient extends WebServiceGatewaySupport {
}
