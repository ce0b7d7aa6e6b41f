// Stand-in for the generated SOAP types of the bank's boleto web service, which can't be obtained; only the members the project calls.
package br.com.ralronex.soap.webservice.caixa.manutencao;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pagamento_Type", propOrder = {"tipo", "quantidadepermitida", "valorminimo", "valormaximo"})
public class PagamentoType {

    @XmlElement(name = "TIPO")
    protected String tipo;
    @XmlElement(name = "QUANTIDADE_PERMITIDA")
    protected Short quantidadepermitida;
    @XmlElement(name = "VALOR_MINIMO")
    protected BigDecimal valorminimo;
    @XmlElement(name = "VALOR_MAXIMO")
    protected BigDecimal valormaximo;

    public void setTIPO(String value) {
        this.tipo = value;
    }

    public void setQUANTIDADEPERMITIDA(Short value) {
        this.quantidadepermitida = value;
    }

    public void setVALORMINIMO(BigDecimal value) {
        this.valorminimo = value;
    }

    public void setVALORMAXIMO(BigDecimal value) {
        this.valormaximo = value;
    }
}
