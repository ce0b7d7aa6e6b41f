// Stand-in for the generated SOAP types of the bank's boleto web service, which can't be obtained; only the members the project calls.
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dados_entrada_Type", propOrder = {"incluiboleto"})
public class DadosEntradaType {

    @XmlElement(name = "INCLUI_BOLETO")
    protected IncluiBoletoEntradaType incluiboleto;

    public void setINCLUIBOLETO(IncluiBoletoEntradaType value) {
        this.incluiboleto = value;
    }
}
