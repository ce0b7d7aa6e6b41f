// Stand-in for the generated SOAP types of the bank's boleto web service, which can't be obtained; only the members the project calls.
package br.com.ralronex.soap.webservice.caixa.manutencao;

import br.gov.caixa.sibar.HEADERBARRAMENTOTYPE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servico_entrada_negocial_Type", propOrder = {"header", "dados"})
@XmlRootElement(name = "SERVICO_ENTRADA")
public class ServicoEntradaNegocialType {

    @XmlElement(name = "HEADER", required = true)
    protected HEADERBARRAMENTOTYPE header;
    @XmlElement(name = "DADOS", required = true)
    protected DadosEntradaType dados;

    public HEADERBARRAMENTOTYPE getHEADER() {
        return header;
    }

    public void setHEADER(HEADERBARRAMENTOTYPE value) {
        this.header = value;
    }

    public void setDADOS(DadosEntradaType value) {
        this.dados = value;
    }
}
