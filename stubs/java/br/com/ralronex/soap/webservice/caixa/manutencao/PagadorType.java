// Stand-in for the generated SOAP types of the bank's boleto web service, which can't be obtained; only the members the project calls.
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pagador_Type", propOrder = {"cpf", "nome", "cnpj", "razaosocial", "endereco"})
public class PagadorType {

    @XmlElement(name = "CPF")
    protected Long cpf;
    @XmlElement(name = "NOME")
    protected String nome;
    @XmlElement(name = "CNPJ")
    protected Long cnpj;
    @XmlElement(name = "RAZAO_SOCIAL")
    protected String razaosocial;
    @XmlElement(name = "ENDERECO")
    protected EnderecoType endereco;

    public void setCPF(Long value) {
        this.cpf = value;
    }

    public void setNOME(String value) {
        this.nome = value;
    }

    public void setCNPJ(Long value) {
        this.cnpj = value;
    }

    public void setRAZAOSOCIAL(String value) {
        this.razaosocial = value;
    }

    public void setENDERECO(EnderecoType value) {
        this.endereco = value;
    }
}
