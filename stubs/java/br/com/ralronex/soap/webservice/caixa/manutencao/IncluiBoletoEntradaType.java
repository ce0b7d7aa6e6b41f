// Stand-in for the generated SOAP types of the bank's boleto web service, which can't be obtained; only the members the project calls.
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inclui_boleto_entrada_Type", propOrder = {"codigobeneficiario", "titulo"})
public class IncluiBoletoEntradaType {

    @XmlElement(name = "CODIGO_BENEFICIARIO")
    protected Integer codigobeneficiario;
    @XmlElement(name = "TITULO", required = true)
    protected TituloEntradaType titulo;

    public void setCODIGOBENEFICIARIO(Integer value) {
        this.codigobeneficiario = value;
    }

    public void setTITULO(TituloEntradaType value) {
        this.titulo = value;
    }
}
