// Stand-in for the generated SOAP types of the bank's boleto web service, which can't be obtained; only the members the project calls.
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pos_vencimento_Type", propOrder = {"acao", "numerodias"})
public class PosVencimentoType {

    @XmlElement(name = "ACAO")
    protected String acao;
    @XmlElement(name = "NUMERO_DIAS")
    protected Short numerodias;

    public String getACAO() {
        return acao;
    }

    public void setACAO(String value) {
        this.acao = value;
    }

    public void setNUMERODIAS(Short value) {
        this.numerodias = value;
    }
}
