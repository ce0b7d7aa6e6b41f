// Stand-in for the generated SOAP types of the bank's boleto web service, which can't be obtained; only the members the project calls.
package br.com.ralronex.soap.webservice.caixa.manutencao;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "juros_mora_Type", propOrder = {"tipo", "data", "valor"})
public class JurosMoraType {

    @XmlElement(name = "TIPO")
    protected String tipo;
    @XmlElement(name = "DATA")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar data;
    @XmlElement(name = "VALOR")
    protected BigDecimal valor;

    public void setTIPO(String value) {
        this.tipo = value;
    }

    public void setDATA(XMLGregorianCalendar value) {
        this.data = value;
    }

    public void setVALOR(BigDecimal value) {
        this.valor = value;
    }
}
